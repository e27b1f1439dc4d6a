/*
 * Registers two test command trees, catstalktest and cattest, entirely by reflection, and runs Cat
 * scenarios from them. Each subcommand literal carries a dynamic proxy of brigadier's Command. Its
 * run call reaches execute with that literal's mode name and a flag choosing the stalking branch.
 * For most modes execute finds or spawns the nearest Cat within 96 blocks, drops its earlier
 * encounter, and sets target, phase and hunt timer. It then writes a fresh Encounter object into
 * AfterHoursEvents' private ENCOUNTERS map, and OWNED links each player to the Cat their latest
 * test started, which status and stop read back.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.function.Predicate;

public final class StalkingTestCommands {
    /**
     * The value is the Cat a test started for that player; weak keys drop the entry once the
     * player object is otherwise unreachable.
     */
    private static final Map<Object, Object> OWNED = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Every literal here is handled inside stalk, which also answers the help mode bound to the
     * bare root.
     */
    private static final List<String> STALK = Arrays.asList("10", "20", "30", "sequence", "status", "stop");
    private static final List<String> TEST = Arrays.asList("help", "stalk", "window", "door", "hide", "seek", "freeze",
            "trials", "stare", "chase", "chainsaw", "laugh", "laughvillain", "laughcreepy", "laughextra",
            "status", "stop");

    private StalkingTestCommands() {}

    private static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, false, StalkingTestCommands.class.getClassLoader());
    }

    /**
     * getMethod matches public methods by exact parameter types, so callers pass primitive classes
     * such as int.class, not wrappers.
     */
    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws ReflectiveOperationException {
        return target.getClass().getMethod(name, types).invoke(target, args);
    }

    private static Object literal(String value) throws ReflectiveOperationException {
        return type("net.minecraft.commands.Commands").getMethod("m_82127_", String.class).invoke(null, value);
    }

    /**
     * Reaches static, possibly private methods of AfterHoursEvents; the type array must match the
     * declaration exactly or NoSuchMethodException is thrown.
     */
    private static Object privateCall(String name, Class<?>[] types, Object... args) throws ReflectiveOperationException {
        Method method = AfterHoursEvents.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /**
     * Reflective failures while sending are printed to stderr together with the message instead of
     * being thrown, so a failed reply does not by itself abort the command.
     */
    private static void feedback(Object source, String message) {
        try {
            Object component = type("net.minecraft.network.chat.Component").getMethod("m_237113_", String.class)
                    .invoke(null, message);
            call(source, "m_81352_", new Class<?>[] {type("net.minecraft.network.chat.Component")}, component);
        } catch (ReflectiveOperationException ex) {
            System.err.println("[Cat in the Hat tests] " + message + " (feedback error " + ex + ")");
        }
    }

    private static Object proxy(Class<?> command, String mode, boolean stalking) {
        return Proxy.newProxyInstance(command.getClassLoader(), new Class<?>[] {command}, (proxy, method, args) -> {
            // Calls to Object's methods also reach the handler; they get identity-based answers,
            // so two proxies are equal only if they are the same object.
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> args != null && args.length > 0 && proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "toString" -> "CatTestCommand:" + mode;
                    default -> throw new UnsupportedOperationException(method.getName());
                };
            }
            // args[0] is the command context; execute's int is boxed and becomes run's return
            // value.
            if ("run".equals(method.getName())) return execute(args[0], mode, stalking);
            throw new UnsupportedOperationException(method.getName());
        });
    }

    private static void registerGroup(Object dispatcher, String root, List<String> modes, boolean stalking) throws ReflectiveOperationException {
        Class<?> literalType = type("com.mojang.brigadier.builder.LiteralArgumentBuilder");
        Class<?> builderType = type("com.mojang.brigadier.builder.ArgumentBuilder");
        Class<?> command = type("com.mojang.brigadier.Command");
        Object base = literal(root);
        // The source must pass m_6761_ with level 2; a reflective failure denies the command
        // instead of throwing.
        call(base, "requires", new Class<?>[] {Predicate.class}, (Predicate<Object>) source -> {
            try {
                return Boolean.TRUE.equals(call(source, "m_6761_", new Class<?>[] {int.class}, 2));
            } catch (ReflectiveOperationException ignored) {
                return false;
            }
        });
        for (String mode : modes) {
            Object node = literal(mode);
            // Each literal gets its own proxy bound to its mode, so execute learns the mode
            // without parsing the input.
            call(node, "executes", new Class<?>[] {command}, proxy(command, mode, stalking));
            call(base, "then", new Class<?>[] {builderType}, node);
        }
        // Running the root with no argument uses mode help, which stalk or execute answers
        // depending on the group.
        Object help = proxy(command, "help", stalking);
        call(base, "executes", new Class<?>[] {command}, help);
        call(dispatcher, "register", new Class<?>[] {literalType}, base);
    }

    public static void register(Object event) {
        // If the first group fails the second is skipped; the error is logged and the event
        // carries on.
        try {
            Object dispatcher = call(event, "getDispatcher", new Class<?>[0]);
            registerGroup(dispatcher, "catstalktest", STALK, true);
            registerGroup(dispatcher, "cattest", TEST, false);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            System.err.println("[Cat in the Hat tests] Failed to register /cattest: " + ex);
            ex.printStackTrace();
        }
    }

    private static double coord(Object entity, String method) throws ReflectiveOperationException {
        return ((Number) call(entity, method, new Class<?>[0])).doubleValue();
    }

    /**
     * Collects CatEntity instances from the level's m_45976_ over the player's m_20191_ box passed
     * through m_82400_ with 96.0. Returns the closest one, or null when the result is not a list
     * or holds no cats.
     */
    private static Object nearest(Object player) throws ReflectiveOperationException {
        Object level = call(player, "m_284548_", new Class<?>[0]);
        Object area = call(player, "m_20191_", new Class<?>[0]);
        Class<?> aabb = type("net.minecraft.world.phys.AABB");
        Object box = call(area, "m_82400_", new Class<?>[] {double.class}, 96.0);
        Object cats = call(level, "m_45976_", new Class<?>[] {Class.class, aabb}, type("com.fenteria.catinthehat.CatEntity"), box);
        if (!(cats instanceof List<?> list)) return null;
        Object best = null;
        double distance = Double.MAX_VALUE;
        for (Object cat : list) {
            double dx = coord(cat, "m_20185_") - coord(player, "m_20185_");
            double dy = coord(cat, "m_20186_") - coord(player, "m_20186_");
            double dz = coord(cat, "m_20189_") - coord(player, "m_20189_");
            // Squared distances keep the same order as real ones, e.g. 3 and 5 blocks compare as 9
            // and 25; strict less-than keeps the first of equal candidates.
            double current = dx * dx + dy * dy + dz * dz;
            if (current < distance) { distance = current; best = cat; }
        }
        return best;
    }

    /**
     * spawnEncounter only reports success, so the new Cat is located with a second nearest search;
     * each failure path gives feedback and returns null.
     */
    private static Object catOrSpawn(Object source, Object player) throws ReflectiveOperationException {
        Object cat = nearest(player);
        if (cat != null) return cat;
        // Any result other than Boolean.TRUE, including null, counts as a failed spawn.
        if (!Boolean.TRUE.equals(EncounterEvents.class.getMethod("spawnEncounter", type("net.minecraft.server.level.ServerPlayer"), boolean.class).invoke(null, player, false))) {
            feedback(source, "Cannot spawn Cat here. Try an open area with difficulty above Peaceful.");
            return null;
        }
        cat = nearest(player);
        if (cat == null) feedback(source, "The Cat spawned, but is not within 96 blocks.");
        return cat;
    }

    private static void target(Object cat, Object player) throws ReflectiveOperationException {
        call(cat, "m_6710_", new Class<?>[] {type("net.minecraft.world.entity.LivingEntity")}, player);
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> encounters() throws ReflectiveOperationException {
        Field field = AfterHoursEvents.class.getDeclaredField("ENCOUNTERS");
        field.setAccessible(true);
        return (Map<Object, Object>) field.get(null);
    }

    /**
     * Fills a new Encounter made by its no-argument constructor, with the origin at the player's
     * current position. Boxed values are unboxed by Field.set, so each boxed type must fit its
     * field or IllegalArgumentException is thrown.
     */
    private static Object createState(Object cat, Object player, int mode, int ticks, boolean finalTrials) throws ReflectiveOperationException {
        Constructor<?> constructor = type("com.fenteria.catinthehat.AfterHoursEvents$Encounter").getDeclaredConstructor();
        constructor.setAccessible(true);
        Object state = constructor.newInstance();
        set(state, "mode", mode);
        set(state, "left", ticks);
        set(state, "target", player);
        set(state, "trials", finalTrials);
        set(state, "originX", coord(player, "m_20185_"));
        set(state, "originY", coord(player, "m_20186_"));
        set(state, "originZ", coord(player, "m_20189_"));
        // Stare rounds also get a deadline of 300; the put replaces any earlier entry for this
        // Cat.
        if (mode == 8) set(state, "deadline", 300);
        encounters().put(cat, state);
        return state;
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        // Only fields declared on the object's own class are found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object get(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Targets the player, forces CatEntity.STALK through the private phase(int), and sets huntEnd
     * to -1, as HideGuard.guardCat does.
     */
    private static void prep(Object cat, Object player) throws ReflectiveOperationException {
        target(cat, player);
        Method phase = cat.getClass().getDeclaredMethod("phase", int.class);
        phase.setAccessible(true);
        phase.invoke(cat, CatEntity.STALK);
        Field end = cat.getClass().getDeclaredField("huntEnd");
        end.setAccessible(true);
        end.setLong(cat, -1L);
    }

    private static int stalk(Object source, Object player, String mode) throws ReflectiveOperationException {
        Object active = OWNED.get(player);
        if ("stop".equals(mode)) {
            // Both the success reply and forgetting the player depend on StalkingSupplement.stop
            // returning true; otherwise OWNED keeps its entry.
            if (active != null && StalkingSupplement.stop(active)) {
                OWNED.remove(player); feedback(source, "Stalking test stopped."); return 1;
            }
            feedback(source, "No active stalking test."); return 0;
        }
        if ("status".equals(mode)) {
            int stage = active == null ? 0 : StalkingSupplement.stage(active);
            // Stage 0 means nothing is running; otherwise the distance is stage times ten, so
            // stage 2 reads 20 blocks.
            feedback(source, stage == 0 ? "No active stalking test." : "Stalking phase " + stage + " (" + stage * 10 + " blocks)");
            return stage == 0 ? 0 : 1;
        }
        if ("help".equals(mode)) {
            feedback(source, "/catstalktest sequence | 10 | 20 | 30 | status | stop"); return 1;
        }
        // A forced run already owned by this player is stopped and the claim dropped first, so
        // starting again replaces rather than stacks.
        if (active != null && StalkingSupplement.isForced(active)) StalkingSupplement.stop(active);
        OWNED.remove(player);
        Object cat = catOrSpawn(source, player);
        if (cat == null) return 0;
        // Only 10, 20, 30 and sequence reach here. sequence starts at stage 1 and a number is
        // divided by ten, so 30 gives stage 3.
        int stage = "sequence".equals(mode) ? 1 : Integer.parseInt(mode) / 10;
        if (!StalkingSupplement.force(cat, player, stage, "sequence".equals(mode))) {
            feedback(source, "No safe stalking spot. Try open terrain."); return 0;
        }
        // The claim is recorded only after force succeeds.
        OWNED.put(player, cat);
        feedback(source, "Stalking test started: " + ("sequence".equals(mode) ? "10 -> 20 -> 30 blocks" : stage * 10 + " blocks"));
        return 1;
    }

    private static int execute(Object ctx, String mode, boolean stalking) {
        Object source = null;
        try {
            source = call(ctx, "getSource", new Class<?>[0]);
            // The player from m_81375_ is the key for OWNED and the target of every test.
            Object player = call(source, "m_81375_", new Class<?>[0]);
            if (stalking) return stalk(source, player, mode);
            if ("help".equals(mode)) {
                feedback(source, "/cattest window | door | hide | seek | freeze | trials | stare | chase | chainsaw | laugh | laughvillain | laughcreepy | laughextra | stalk | status | stop");
                return 1;
            }
            // Same as catstalktest sequence.
            if ("stalk".equals(mode)) return stalk(source, player, "sequence");

            Object cat = OWNED.get(player);
            if ("status".equals(mode)) {
                // Status falls back to the nearest Cat when the player owns none.
                if (cat == null) cat = nearest(player);
                if (cat == null) { feedback(source, "No Cat nearby."); return 0; }
                Object state = encounters().get(cat);
                String[] names = {"NONE", "WINDOW", "DOOR", "HIDE", "SEEK", "FOUND", "FREEZE", "DONE", "STARE"};
                // mode indexes the names array and an out-of-range mode is printed as its number.
                // left is in ticks and divided by 20 for seconds, so 600 reads 30s.
                int current = state == null ? 0 : ((Number) get(state, "mode")).intValue();
                int left = state == null ? 0 : ((Number) get(state, "left")).intValue();
                feedback(source, "Cat event: " + (current >= 0 && current < names.length ? names[current] : current) +
                        ", remaining " + left / 20 + "s; stalking stage " + StalkingSupplement.stage(cat)); return 1;
            }
            if ("stop".equals(mode)) {
                if (cat == null) { feedback(source, "No active Cat test for you."); return 0; }
                // Stop clears the vehicle guard and the encounter, then ends forced stalking
                // through its supplement or otherwise calls m_146870_ on the Cat.
                RoundVehicleGuard.clear(cat);
                encounters().remove(cat);
                if (StalkingSupplement.isForced(cat)) StalkingSupplement.stop(cat);
                else call(cat, "m_146870_", new Class<?>[0]);
                OWNED.remove(player);
                feedback(source, "Cat test stopped; test entity removed."); return 1;
            }
            // Sound tests need no Cat: AudioTestFix picks the speaker, and plain laugh chooses one
            // of the three laugh sounds at random.
            if (mode.equals("laugh") || mode.equals("laughvillain") || mode.equals("laughcreepy") || mode.equals("laughextra") || mode.equals("chainsaw")) {
                Object audioSpeaker = AudioTestFix.audioTarget(source, player);
                if (audioSpeaker == null) return 0;
                String sound = mode.equals("chainsaw") ? "chainsaw_engine"
                        : mode.equals("laughvillain") ? "laugh_villain"
                        : mode.equals("laughcreepy") ? "laugh_creepy"
                        : mode.equals("laughextra") ? "laugh_extra"
                        : Arrays.asList("laugh_villain", "laugh_creepy", "laugh_extra").get(new Random().nextInt(3));
                privateCall("sound", new Class<?>[] {Object.class, String.class, float.class}, audioSpeaker, sound, 1.0F);
                feedback(source, "Playing " + sound.replace('_', ' ') + " test sound.");
                return 1;
            }
            cat = catOrSpawn(source, player);
            if (cat == null) return 0;
            // A Cat still under forced stalking is stopped, its claim dropped, and a Cat is looked
            // up or spawned again.
            if (StalkingSupplement.isForced(cat)) {
                StalkingSupplement.stop(cat); OWNED.remove(player);
                cat = catOrSpawn(source, player); if (cat == null) return 0;
            }
            // Clearing before prep means every scenario below starts with no encounter entry for
            // this Cat.
            RoundVehicleGuard.clear(cat);
            encounters().remove(cat);
            prep(cat, player);
            if (mode.equals("chase")) {
                privateCall("startChase", new Class<?>[] {Object.class, Object.class}, cat, player);
                // Chase is recorded as mode 5 with no ticks left, after startChase has run.
                createState(cat, player, 5, 0, false);
                OWNED.put(player, cat);
                feedback(source, "Chase started: chainsaw should play and be visible."); return 1;
            }
            if (mode.equals("window") || mode.equals("door")) {
                // forceHouse gets 1 for window and 2 for door.
                int houseMode = mode.equals("window") ? 1 : 2;
                boolean ready = AfterHoursEvents.forceHouse(cat, player, houseMode);
                if (!ready) {
                    feedback(source, "No safe spot outside a nearby " + mode + ". Try a ground-floor " +
                            (houseMode == 1 ? "glass window or pane" : "door") +
                            " with free space outside (within 12 blocks).");
                    return 0;
                }
                OWNED.put(player, cat);
                feedback(source, mode + " knocking started: Cat stands near your " + mode + " for 6–10 seconds. Approach him to make him vanish.");
                return 1;
            }
            // Ticks convert to seconds by dividing by 20, as status does: hide 200 is 10 s, seek
            // 600 is 30 s, freeze and trials 160 are 8 s, stare 120 is 6 s. The radius is passed
            // to teleportNear.
            int finalMode; int ticks; double radius; boolean finalTrials = false;
            switch (mode) {
                case "hide" -> { finalMode = 3; ticks = 200; radius = 17.0; }
                case "seek" -> { finalMode = 4; ticks = 600; radius = 17.0; }
                case "freeze" -> { finalMode = 6; ticks = 160; radius = 9.0; }
                case "trials" -> { finalMode = 6; ticks = 160; radius = 9.0; finalTrials = true; }
                case "stare" -> { finalMode = 8; ticks = 120; radius = 8.0; finalTrials = true; }
                default -> { feedback(source, "Unknown test. Type /cattest help"); return 0; }
            }
            // The teleport comes before createState, so a failed search leaves this Cat without an
            // encounter entry.
            if (!Boolean.TRUE.equals(privateCall("teleportNear", new Class<?>[] {Object.class, Object.class, double.class}, cat, player, radius))) {
                feedback(source, "Could not find a safe test location; try open terrain."); return 0;
            }
            createState(cat, player, finalMode, ticks, finalTrials);
            // Seek also passes phase 6 to AfterHoursEvents' private phase(Object, int).
            if (finalMode == 4) privateCall("phase", new Class<?>[] {Object.class, int.class}, cat, 6);
            if (finalMode == 3) privateCall("status", new Class<?>[] {Object.class, Object.class, String.class}, cat, player, "§cHIDE! 10 seconds.");
            if (finalMode == 4) privateCall("status", new Class<?>[] {Object.class, Object.class, String.class}, cat, player, "§cHIDE & SEEK: 30 seconds!");
            if (finalMode == 6) privateCall("status", new Class<?>[] {Object.class, Object.class, String.class}, cat, player, finalTrials ? "§cFINAL TRIAL 1/3: FREEZE!" : "§cFREEZE! Stay still!");
            if (finalMode == 8) privateCall("status", new Class<?>[] {Object.class, Object.class, String.class}, cat, player, "§cFINAL TRIAL 3/3: STARE for five seconds!");
            OWNED.put(player, cat);
            feedback(source, "Started " + mode + " test." + (finalTrials ? " Final trials enabled." : ""));
            return 1;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            if (source != null) feedback(source, "Test could not start: " + ex.getClass().getSimpleName() + ". Check latest.log.");
            System.err.println("[Cat in the Hat tests] /cattest " + mode + " failed: " + ex);
            ex.printStackTrace();
            return 0;
        }
    }
}
