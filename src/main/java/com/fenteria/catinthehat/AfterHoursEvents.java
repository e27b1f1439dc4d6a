/*
 * Runs a scripted encounter for each cat entity and reaches the game only through reflection, by
 * method and field name. controlGoal is the per-tick entry point. The first call for a cat rolls
 * once for an encounter kind and stores an Encounter in ENCOUNTERS. Later calls advance that
 * record as a state machine through knock, freeze, hide, seek and stare modes until it ends in
 * DONE (the cat vanishes) or FOUND (a chase starts). forceHouse starts a knock directly, tick adds
 * chase sounds, knocking and searching report state, and worldTick schedules laughs for each
 * player.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Event director for the Cat's natural encounters: window and door knocks,
 * hide and seek, freeze and the final trials.
 */
public final class AfterHoursEvents {
    /**
     * Shared by every roll, spawn position, countdown length and laugh schedule in the class.
     */
    private static final Random RNG = new Random();
    /**
     * Keyed by the cat object with weak keys, so an entry goes away once nothing else references
     * its cat; the synchronized wrapper guards single map calls, not the get-then-mutate sequences
     * in controlGoal.
     */
    private static final Map<Object, Encounter> ENCOUNTERS = Collections.synchronizedMap(new WeakHashMap<Object, Encounter>());
    /**
     * Holds the level time at which each player, by UUID, is next due a laugh; worldTick fills it
     * the first time it sees a player.
     */
    private static final Map<UUID, Long> LAUGHS = new HashMap<UUID, Long>();
    private static final Map<String, Object> SOUND_CACHE = new HashMap<String, Object>();
    /**
     * Center (x, z) of the opening that findHouseOriginal last placed a cat beside; configureKnock
     * copies it into the encounter so the cat keeps facing that opening.
     */
    private static final Map<Object, double[]> HOUSE_FOCUS = Collections.synchronizedMap(new WeakHashMap<Object, double[]>());
    private static final long TICKS_PER_SECOND = 20L;

    /**
     * Encounter modes; the numbers passed to phase(cat, int), such as 4, 5 and 6, are a separate
     * scale, so mode SEEK (4) and phase 4 are unrelated.
     */
    private static final int NONE = 0, WINDOW = 1, DOOR = 2, HIDE = 3, SEEK = 4, FOUND = 5, FREEZE = 6, DONE = 7, STARE = 8;
    private AfterHoursEvents() {}

    /**
     * Mutable record for one cat. left is the main countdown in ticks, age counts the ticks
     * controlGoal has handled, and origin holds the player's position when the current stage
     * began, which freeze and seek measure against.
     */
    private static final class Encounter {
        int mode, age, left, soundCooldown, waypointCooldown, deadline;
        double firstDistance, focusX, focusZ;
        int approachGrace;
        boolean trials;
        double originX, originY, originZ, waypointX, waypointZ;
        Object target;
    }

    /**
     * Resolves a class by name through the cat's own class loader without running its static
     * initializer.
     */
    private static Class<?> mc(Object sample, String name) throws Exception { return Class.forName(name, false, sample.getClass().getClassLoader()); }
    /**
     * getMethod finds only public methods, inherited ones included, on the runtime class, and the
     * parameter types must match exactly.
     */
    private static Object invoke(Object instance, String name, Class<?>[] parameters, Object... arguments) throws Exception {
        Method method = instance.getClass().getMethod(name, parameters); return method.invoke(instance, arguments);
    }
    private static Object invoke(Object instance, String name) throws Exception { return invoke(instance, name, new Class<?>[0]); }
    /**
     * Walks up the superclass chain so that inherited private fields are found; it throws only
     * when no class in the chain declares the name.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Class<?> current = owner; while (current != null) {
            try { Field value = current.getDeclaredField(name); value.setAccessible(true); return value; }
            catch (NoSuchFieldException ignored) { current = current.getSuperclass(); }
        } throw new NoSuchFieldException(name);
    }
    private static Object fld(Object instance, String name) throws Exception { return field(instance.getClass(), name).get(instance); }
    private static double coord(Object entity, String method) throws Exception { return ((Number) invoke(entity, method)).doubleValue(); }
    private static double x(Object entity) throws Exception { return coord(entity, "m_20185_"); }
    private static double y(Object entity) throws Exception { return coord(entity, "m_20186_"); }
    private static double z(Object entity) throws Exception { return coord(entity, "m_20189_"); }
    /**
     * Returns the squared 3D distance, so callers compare it against squared thresholds such as
     * 144 (12 blocks) or 2304 (48 blocks).
     */
    private static double dist2(Object a, Object b) throws Exception {
        double dx = x(a)-x(b), dy = y(a)-y(b), dz = z(a)-z(b); return dx*dx+dy*dy+dz*dz;
    }
    private static Object target(Object cat) throws Exception { return invoke(cat, "m_5448_"); }
    private static int phase(Object cat) throws Exception { return ((Number) invoke(cat, "phase")).intValue(); }
    /**
     * True when the boolean flag read from the cat's level is false; tick uses it to run only on
     * that side.
     */
    private static boolean server(Object cat) throws Exception {
        Class<?> level = mc(cat, "net.minecraft.world.level.Level");
        return !field(level, "f_46443_").getBoolean(invoke(cat, "m_9236_"));
    }
    private static void stop(Object cat) throws Exception { invoke(invoke(cat, "m_21573_"), "m_26573_"); }
    private static void stare(Object cat, Object player) {
        try {
            Object look = invoke(cat, "m_21563_");
            Class<?> entity = mc(cat, "net.minecraft.world.entity.Entity");
            Method lookMethod = look.getClass().getMethod("m_24960_", entity, float.class, float.class);
            lookMethod.invoke(look, player, 35.0f, 25.0f);
        } catch (Exception ignored) {}
    }
    /**
     * Any reflection failure counts as a failed teleport, which lets the search loops simply move
     * on to the next candidate.
     */
    private static boolean teleport(Object cat, double x, double y, double z) {
        try { return Boolean.TRUE.equals(invoke(cat, "m_20984_", new Class<?>[]{double.class,double.class,double.class,boolean.class}, x, y, z, false)); }
        catch (Exception ignored) { return false; }
    }

    /**
     * Tries up to 36 spots: twelve angles 30 degrees apart from a random start, at radii
     * horizontal - 0.9, horizontal and horizontal + 0.9 (i/12 gives 0, 1, 2), with a height offset
     * of -1, 0 or +1 taken from i%3. For horizontal 17 the rings are 16.1, 17 and 17.9 blocks, and
     * the first accepted spot wins.
     */
    private static boolean teleportNear(Object cat, Object player, double horizontal) throws Exception {
        double px=x(player), py=y(player), pz=z(player); double first=RNG.nextDouble()*Math.PI*2;
        for (int i=0;i<36;i++) { double a=first+(i%12)*Math.PI/6, r=horizontal+(i/12-1)*0.9; if (teleport(cat, px+Math.cos(a)*r, py+(i%3)-1, pz+Math.sin(a)*r)) return true; }
        return false;
    }
    /**
     * Uses getDeclaredMethod, so the phase setter, and vanish below, must be declared on the cat's
     * own runtime class, not only on a superclass; setAccessible lets this reach a private method.
     */
    private static void phase(Object cat, int value) throws Exception { Method method = cat.getClass().getDeclaredMethod("phase", int.class); method.setAccessible(true); method.invoke(cat, value); }
    private static void vanish(Object cat) { try { Method method = cat.getClass().getDeclaredMethod("vanish"); method.setAccessible(true); method.invoke(cat); } catch (Exception ignored) {} }

    /**
     * Sends the text to the target first, then to every other player in the same level within 48
     * blocks of that target.
     */
    private static void status(Object cat, Object player, String text) {
        message(player, text);
        try {
            Object level=invoke(cat,"m_9236_"); List<?> players=(List<?>) invoke(level,"m_6907_");
            for (Object nearby : players) if (nearby!=player && dist2(nearby,player)<2304.0) message(nearby,text);
        } catch (Exception ignored) {}
    }
    /**
     * Picks green only when the text starts with "§a" and red otherwise, then strips every
     * section-sign code before building a plain text component; the styling call may fail without
     * stopping delivery.
     */
    private static void message(Object player, String text) {
        try {
            Class<?> component = mc(player, "net.minecraft.network.chat.Component"); boolean green=text.startsWith("§a"); String clean=text.replaceAll("§[0-9a-fk-or]","");
            Method plain = component.getMethod("m_237113_", String.class); Object value = plain.invoke(null, clean);
            Class<?> formatting = mc(player, "net.minecraft.ChatFormatting");
            @SuppressWarnings({"unchecked","rawtypes"})
            Enum color = Enum.valueOf((Class<Enum>) formatting.asSubclass(Enum.class), green?"GREEN":"RED");
            try {
                value.getClass().getMethod("m_130940_", formatting).invoke(value, color);
            } catch (Exception ignored) {}
            invoke(player, "m_5661_", new Class<?>[]{component, boolean.class}, value, true);
        } catch (Exception ignored) {}
    }

    /**
     * Sound playback is handed entirely to KnockAudioFix.
     */
    private static void sound(Object cat, String name, float volume) {
        KnockAudioFix.play(cat, name, volume);
    }

    private static Object blockAt(Object level, Object position) throws Exception {
        Class<?> pos = mc(level, "net.minecraft.core.BlockPos"); return invoke(invoke(level, "m_8055_", new Class<?>[]{pos}, position), "m_60734_");
    }
    private static Object pos(Object level, int x, int y, int z) throws Exception {
        Class<?> type = mc(level, "net.minecraft.core.BlockPos"); Constructor<?> ctor = type.getConstructor(int.class,int.class,int.class); return ctor.newInstance(x,y,z);
    }
    /**
     * Tests lowercased block class names, so a trapdoor class, whose name also contains "door", is
     * excluded.
     */
    private static boolean door(String name) { return name.contains("door") && !name.contains("trap"); }
    private static boolean window(String name) { return name.contains("glass") || name.contains("window"); }

    /** Accepts either a window or a door. */
    private static int findHouse(Object cat, Object player) throws Exception {
        // Mode 0 applies no filter, so the nearest accepted window or door decides the kind.
        return findHouse(cat, player, 0);
    }

    /**
     * Finds the nearest window or door to the player and teleports the cat just outside it.
     * Candidates come from columns within 12 blocks horizontally (dx² + dz² ≤ 144), from 2 below
     * to 4 above the player's feet, and are sorted by horizontal distance. requestedMode 0 accepts
     * both kinds. Returns the kind placed at, or NONE after clearing any stored focus.
     */
    private static int findHouseOriginal(Object cat, Object player, int requestedMode) throws Exception {
        Object level = invoke(cat, "m_9236_");
        int px = (int) Math.floor(x(player)), py = (int) Math.floor(y(player)), pz = (int) Math.floor(z(player));
        List<int[]> openings = new ArrayList<int[]>();
        for (int dx = -11; dx <= 11; dx++) for (int dz = -11; dz <= 11; dz++) {
            int horizontal = dx*dx + dz*dz; if (horizontal > 144) continue;
            for (int dy = -2; dy <= 4; dy++) {
                int cx = px + dx, cy = py + dy, cz = pz + dz; String block;
                // A block whose lookup fails is skipped rather than ending the scan.
                try { block = blockAt(level, pos(level, cx, cy, cz)).getClass().getSimpleName().toLowerCase(Locale.ROOT); }
                catch (Exception ignored) { continue; }
                // A name that contains both words counts as a door, because the door test runs
                // first.
                int type = door(block) ? DOOR : (window(block) ? WINDOW : NONE);
                if (type == NONE || (requestedMode != 0 && requestedMode != type)) continue;
                openings.add(new int[]{cx,cy,cz,type,horizontal});
            }
        }
        // List.sort is stable, so openings at the same distance keep their scan order, lowest dy
        // first.
        openings.sort(Comparator.comparingInt(entry -> entry[4]));
        for (int[] opening : openings) {
            double ax = opening[0] + 0.5, az = opening[2] + 0.5;
            // This is the vector from the player to the opening's center. Sorting by its dot
            // product with each axis direction tries the side farthest from the player first.
            double toPlayerX = ax - x(player), toPlayerZ = az - z(player);
            double[][] sides = {{1,0},{-1,0},{0,1},{0,-1}};
            Arrays.sort(sides, (a, b) -> Double.compare(b[0]*toPlayerX+b[1]*toPlayerZ, a[0]*toPlayerX+a[1]*toPlayerZ));
            for (double[] side : sides) {
                // Sides that face back toward the player are skipped, so the cat lands only on the
                // far side of the opening. Example: player at x = 0 and opening center at x = 5
                // gives toPlayerX = 5; side (1,0) then scores 5 and is tried first, while (-1,0)
                // scores -5 and is skipped.
                double dot = side[0]*toPlayerX + side[1]*toPlayerZ; if (dot < -0.01) continue;
                for (double step : new double[]{1.2, 1.75, 2.25}) {
                    double tx = ax + side[0]*step, tz = az + side[1]*step;
                    // Tries 1.2, 1.75 and 2.25 blocks out, each at four heights; the first
                    // accepted teleport stores the focus and returns.
                    for (double yy : new double[]{opening[1]-1, opening[1]-2, py, py+1}) if (teleport(cat, tx, yy, tz)) {
                        HOUSE_FOCUS.put(cat, new double[]{ax, az}); faceWindow(cat, ax, az); return opening[3];
                    }
                }
            }
        }
        HOUSE_FOCUS.remove(cat); return NONE;
    }

    /**
     * Computes the yaw in degrees from atan2(-dx, dz) toward the point: a point straight along +z
     * gives 0, and one along +x gives -90. The second setter is optional, and its failure is
     * ignored.
     */
    private static void faceWindow(Object cat, double x, double z) {
        try {
            float angle = (float) Math.toDegrees(Math.atan2(-(x - x(cat)), z - z(cat)));
            invoke(cat, "m_146922_", new Class<?>[]{float.class}, angle);
            try { invoke(cat, "m_5616_", new Class<?>[]{float.class}, angle); } catch (Exception ignored) {}
        } catch (Exception ignored) {}
    }

    /**
     * Records the baseline that the knock stage judges an approach against: the cat-to-player
     * distance and the player's position at the start. If no focus was stored, focusX and focusZ
     * keep their previous values.
     */
    private static void configureKnock(Encounter encounter, Object cat, Object player) throws Exception {
        encounter.firstDistance = Math.sqrt(dist2(cat, player));
        encounter.originX = x(player); encounter.originY = y(player); encounter.originZ = z(player);
        encounter.approachGrace = 20;
        double[] focus = HOUSE_FOCUS.get(cat); if (focus != null) { encounter.focusX = focus[0]; encounter.focusZ = focus[1]; }
    }

    /** Forces a window (1) or door (2) encounter. */
    public static boolean forceHouse(Object cat, Object player, int requestedMode) {
        try {
            if (requestedMode != WINDOW && requestedMode != DOOR) return false;
            // Fails unless the delegated search places the cat at exactly the requested kind. The
            // phase is then set to 4 for a window or 5 for a door, and the knock lasts 120 to 200
            // ticks.
            int mode = findHouse(cat, player, requestedMode); if (mode != requestedMode) return false;
            phase(cat, mode == WINDOW ? 4 : 5); stop(cat);
            Encounter encounter = new Encounter(); encounter.mode = mode; encounter.left = 120 + RNG.nextInt(81); encounter.target = player;
            configureKnock(encounter, cat, player); ENCOUNTERS.put(cat, encounter);
            sound(cat, mode == WINDOW ? "window_knock" : "door_knock", 1.0f); return true;
        } catch (Exception ignored) { return false; }
    }

    /**
     * Called each tick. True means this class handles the cat this tick, and false hands control
     * back. Challenge control and a held-back round tick both return true before any encounter
     * work. A roll happens only when the cat has no entry yet, and the entry is stored before the
     * roll. A failed start therefore leaves a NONE entry, and later calls return false at the mode
     * check instead of rolling again.
     */
    public static boolean controlGoal(Object cat) {
        if (Challenge.control(cat)) return true;
        if (!RoundTickGate.shouldAdvance(cat)) return true;

        try {
            if (!PatchHooks.eligible(cat)) return false;
            Object player = HideSeekPersistence.target(cat); if (player == null) return false;
            Encounter encounter = ENCOUNTERS.get(cat);
            if (encounter == null) {
                encounter = new Encounter(); encounter.mode = NONE; encounter.target = player; ENCOUNTERS.put(cat, encounter);
                int current = phase(cat);
                if (current > CatEntity.WATCH || StalkingSupplement.isForced(cat)) return false;
                // One roll in [0, 1) picks the encounter after NaturalStare has its chance: below
                // 0.16 hide, below 0.25 freeze, below 0.53 a knock, below 0.60 the trials. A
                // higher roll, or a failed placement, leaves NONE.
                double roll = RNG.nextDouble();
                if (NaturalStare.startIfSelected(cat, player, encounter, roll)) return true;

                if (roll < 0.16D) {
                    // If placement fails, this returns false with the entry still in NONE.
                    if (!teleportNear(cat, player, 17)) return false;
                    encounter.mode = HIDE; encounter.left = 200; encounter.originX=x(player); encounter.originY=y(player); encounter.originZ=z(player); phase(cat,CatEntity.STALK); stop(cat);
                    status(cat, player, "§cHIDE! You have 10 seconds.");
                } else if (roll < 0.25D) {
                    encounter.mode = FREEZE; encounter.left = 160; encounter.originX=x(player); encounter.originY=y(player); encounter.originZ=z(player); phase(cat,CatEntity.STALK); stop(cat);
                    status(cat, player, "§cFREEZE! Stay completely still.");
                } else if (roll < 0.53D) {
                    int mode = findHouse(cat, player);
                    if (mode != NONE) {
                        encounter.mode = mode; encounter.left = 100 + RNG.nextInt(101); phase(cat, mode == WINDOW ? 4 : 5); stop(cat);
                        configureKnock(encounter, cat, player);
                        sound(cat, mode == WINDOW ? "window_knock" : "door_knock", 1.0f);
                    }
                } else if (roll < 0.60D && (((Number) invoke(invoke(cat,"m_9236_"), "m_46467_")).longValue() >= 72000L) && teleportNear(cat, player, 9)) {
                    // The trials need the level time read here to be at least 72000 and a spot
                    // about 9 blocks away. They chain freeze, hide-and-seek and stare, and the
                    // trials flag steers each transition.
                    encounter.trials=true; encounter.mode=FREEZE; encounter.left=160; encounter.originX=x(player); encounter.originY=y(player); encounter.originZ=z(player); phase(cat,CatEntity.STALK); stop(cat);
                    status(cat, player, "§cFINAL TRIAL 1/3 — FREEZE!");
                }
                if (encounter.mode == NONE) return false;
            } else if (encounter.target != null && encounter.mode != NONE) player = encounter.target; else encounter.target = player;

            // While a mode is running, the stored target is used even if the persisted target
            // changes. Finished modes (FOUND, DONE) and NONE give control back.
            if (encounter.mode == FOUND || encounter.mode == DONE || encounter.mode==NONE) return false;
            // Clears the cat's path every tick except during SEEK, when it walks between
            // waypoints.
            encounter.age++; if (encounter.mode != SEEK) stop(cat);

            if (encounter.mode == WINDOW || encounter.mode == DOOR) {
                faceWindow(cat, encounter.focusX, encounter.focusZ);
                if (encounter.age % 92 == 0) sound(cat, encounter.mode == WINDOW ? "window_knock" : "door_knock", 0.95f);
                double distance = Math.sqrt(dist2(cat, player));
                double moved = Math.sqrt(Math.pow(x(player)-encounter.originX,2)+Math.pow(z(player)-encounter.originZ,2));
                // Ends the knock early only after 100 ticks and within 5 blocks, and only if the
                // player got more than 0.8 blocks closer, or walked over 1.5 blocks from the start
                // and got more than 0.2 closer. Example: the player started 7 blocks away and is
                // 4.5 away at age 120; 4.5 < 6.2, so the cat vanishes.
                boolean approachedIntentionally = distance <= 5 && encounter.age > 100 && (distance < encounter.firstDistance - 0.8 || (moved > 1.5 && distance < encounter.firstDistance - 0.2));
                // left counts down only while the early exit is false, because || short-circuits.
                if (approachedIntentionally || --encounter.left <= 0) {
                    encounter.mode = DONE; vanish(cat);
                }
                return true;
            }

            if (encounter.mode == FREEZE) {
                stare(cat, player);
                // Shows whole seconds by integer division: left 160 shows 8, and left 19 shows 0.
                if (encounter.age % TICKS_PER_SECOND == 0) {
                    status(cat, player, "§cFREEZE §4"+Math.max(0,encounter.left/TICKS_PER_SECOND)+"s");
                }
                // This is the squared horizontal drift from the start. The limit of 0.35 allows
                // about 0.59 blocks, and height changes are ignored.
                double moved=Math.pow(x(player)-encounter.originX,2)+Math.pow(z(player)-encounter.originZ,2);
                if (moved>0.35) { encounter.mode=FOUND; startChase(cat,player); status(cat, player, "§cYOU MOVED! RUN!"); return false; }
                if (--encounter.left<=0) {
                    // In the trials, a successful move about 17 blocks away turns the freeze into
                    // a 200-tick hide with a fresh origin. If no spot is found, the trial counts
                    // as survived.
                    if (encounter.trials) { if(!teleportNear(cat, player,17)){ status(cat, player,"§aYou survived the trial."); encounter.mode=DONE; vanish(cat);return true;} encounter.mode=HIDE; encounter.left=200; encounter.originX=x(player); encounter.originY=y(player); encounter.originZ=z(player); status(cat, player,"§cFINAL TRIAL 2/3 — HIDE! 10s"); }
                    else { status(cat, player,"§aYou stayed still. He vanished."); encounter.mode=DONE; vanish(cat);} 
                }
                return true;
            }
            if (encounter.mode == HIDE) {
                stare(cat, player);
                if (encounter.age % TICKS_PER_SECOND == 0) {
                    // (left + 19) / 20 rounds up, so 199 ticks left shows 10 and 1 tick left shows
                    // 1.
                    status(cat, player, "§cHIDE! §4"+Math.max(0,(encounter.left+19)/20)+"s");
                }
                // Seek lasts 600 ticks. The cooldown starts at 0, so a waypoint is picked on the
                // first seek tick, and phase 6 is what searching reports.
                if (--encounter.left <= 0) { encounter.mode = SEEK; encounter.left = 600; encounter.waypointCooldown = 0; phase(cat, 6); status(cat, player, "§cHIDE & SEEK §4 30s §7— stay out of sight!"); }
                return true;
            }
            if (encounter.mode == SEEK) {
                if (encounter.age % TICKS_PER_SECOND == 0) {
                    status(cat, player, "§cHIDE & SEEK §4"+Math.max(0,(encounter.left+19)/20)+"s");
                }
                boolean hasLine = false;
                try {
                    Class<?> entityClass = mc(cat, "net.minecraft.world.entity.Entity");
                    // m_142582_ checks line of sight to the entity.
                    hasLine = Boolean.TRUE.equals(HideSeekGuard.invokeSight(cat, "m_142582_", new Class<?>[]{entityClass}, new Object[]{player}));
                } catch (Exception ignored) {}
                // The player is found only with line of sight and within 12 blocks. Returning
                // false then gives control back so the chase takes over.
                if (hasLine && dist2(cat, player) < 144) { encounter.mode = FOUND; status(cat, player, "§cFOUND YOU! RUN!"); startChase(cat, player); return false; }

                // Pick a new waypoint around the origin when the cooldown ends or the current one is reached.
                if (encounter.waypointCooldown-- <= 0 || Math.pow(x(cat)-encounter.waypointX,2)+Math.pow(z(cat)-encounter.waypointZ,2)<4) {
                    // Waypoints lie 3.5 to 13.5 blocks from the hiding origin, at the origin's
                    // height. A new one is picked after 55 to 119 ticks, or once the cat is within
                    // 2 blocks of the current one (4 squared).
                    double angle=RNG.nextDouble()*Math.PI*2, radius=3.5+RNG.nextDouble()*10; encounter.waypointX=encounter.originX+Math.cos(angle)*radius; encounter.waypointZ=encounter.originZ+Math.sin(angle)*radius; encounter.waypointCooldown=55+RNG.nextInt(65);
                    invoke(invoke(cat,"m_21573_"), "m_26519_", new Class<?>[]{double.class,double.class,double.class,double.class}, encounter.waypointX, encounter.originY, encounter.waypointZ, .9);
                }
                // When the countdown ends, the trials go on to the stare only if the cat can be
                // placed about 8 blocks away. Otherwise the player survives and the cat vanishes.
                if (--encounter.left <= 0) { int nextTrial=encounter.trials&&teleportNear(cat, player,8)?STARE:DONE; if(nextTrial==STARE){encounter.mode=STARE;encounter.left=120;encounter.deadline=300;status(cat, player,"§cFINAL TRIAL 3/3 — STARE AT HIM FOR 6 SECONDS!");} else { encounter.mode = DONE; status(cat, player, encounter.trials?"§aYou survived the final trials!":"§aYou survived hide and seek!"); vanish(cat);} }
                return true;
            }
            // The stare needs 120 ticks of being watched from within 12 blocks, counted only on
            // those ticks, before a 300-tick deadline that counts down every tick. The success
            // check comes first, so finishing on the deadline's last tick still wins. Running out
            // of time starts the chase.
            if (encounter.mode==STARE){stare(cat,player);if(encounter.age%TICKS_PER_SECOND==0)status(cat,player,"§cSTARE §4"+Math.max(0,(encounter.left+19)/20)+"s");boolean seen=false;try{Class<?>living=mc(cat,"net.minecraft.world.entity.LivingEntity");seen=Boolean.TRUE.equals(invoke(cat,"watchedBy",new Class<?>[]{living},player));}catch(Exception ignored){}if(seen&&dist2(cat,player)<144)encounter.left--;if(encounter.left<=0){encounter.mode=DONE;status(cat,player,"§aYou survived the final trials!");vanish(cat);return true;}if(--encounter.deadline<=0){encounter.mode=FOUND;status(cat,player,"§cTHE STARE IS BROKEN — RUN!");startChase(cat,player);return false;}return true;}
            return false;
        } catch (Exception error) {
            // Drop the encounter after an error.
            HideFix.removeOnEncounterError((Map) ENCOUNTERS, cat, error); return false;
        }
    }

    /**
     * Chases the player at normalSpeed. When the player's horizontal speed is above 0.12, it first
     * aims ahead along the motion by 7 times that speed, capped at 2.3 blocks; for example, speed
     * 0.2 gives a 1.4-block lead. If that call does not return true, it falls back to pursuing the
     * player entity directly.
     */
    public static boolean smartPursue(Object cat, Object player, double normalSpeed) {
        try {
            long time=0L; try{time=((Number)invoke(invoke(player,"m_9236_"),"m_46467_")).longValue();}catch(Exception ignored){}
            double speed=normalSpeed*((time%170)<30?1.1:1.0); // 10% faster for 30 of every 170 ticks
            try { Object movement=invoke(player,"m_20184_"); double mx=((Number)field(movement.getClass(),"f_82479_").get(movement)).doubleValue(), mz=((Number)field(movement.getClass(),"f_82481_").get(movement)).doubleValue(); double speed2d=Math.hypot(mx,mz); if(speed2d>.12){double lead=Math.min(2.3,7*speed2d),lx=x(player)+lead*mx/speed2d,lz=z(player)+lead*mz/speed2d; if(Boolean.TRUE.equals(invoke(cat,"m_26519_",new Class<?>[]{double.class,double.class,double.class,double.class},lx,y(player),lz,speed)))return true;} } catch(Exception ignored){}
            Class<?> entityClass=mc(player,"net.minecraft.world.entity.Entity"); return Boolean.TRUE.equals(invoke(cat,"m_5624_",new Class<?>[]{entityClass,double.class},player,speed));
        } catch(Exception ignored){ return false; }
    }

    /**
     * Passes the player to the cat's beginHunt, then plays the chainsaw sound. If beginHunt fails,
     * the sound is skipped too.
     */
    private static void startChase(Object cat, Object player) {
        try { Class<?> living = mc(cat, "net.minecraft.world.entity.LivingEntity"); invoke(cat, "beginHunt", new Class<?>[]{living}, player);
            sound(cat, "chainsaw_engine", 0.85f);
        } catch (Exception ignored) {}
    }

    /**
     * Does nothing while an encounter is in an active mode, so these chase sounds never overlap
     * encounter sounds. In the chase phase with no entry, it creates a FOUND one, which also makes
     * later controlGoal calls return without rolling.
     */
    public static void tick(Object cat) {
        try {
            if (!server(cat)) return;
            Encounter encounter = ENCOUNTERS.get(cat);
            if (encounter!=null&&(encounter.mode==WINDOW||encounter.mode==DOOR||encounter.mode==HIDE||encounter.mode==SEEK||encounter.mode==FREEZE||encounter.mode==STARE)) return;
            if (phase(cat) == CatEntity.CHASE) {
                if (encounter == null) { encounter = new Encounter(); encounter.mode = FOUND; ENCOUNTERS.put(cat, encounter); }
                // Chainsaw sound every 145 ticks (7.25s).
                if (++encounter.soundCooldown >= 145) { encounter.soundCooldown = 0; sound(cat, "chainsaw_engine", 0.8f); }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Reports a knock from either the phase value (4 or 5) or the stored mode, so it still holds
     * during a knock even if reading the phase fails.
     */
    public static boolean knocking(Object cat) {
        try { int current = phase(cat); if (current == 4 || current == 5) return true; } catch (Exception ignored) {}
        Encounter encounter = ENCOUNTERS.get(cat); return encounter != null && (encounter.mode == WINDOW || encounter.mode == DOOR);
    }

    /**
     * Follows the same pattern as knocking, using phase 6 or mode SEEK.
     */
    public static boolean searching(Object cat) {
        try { if (phase(cat) == 6) return true; } catch (Exception ignored) {}
        Encounter encounter = ENCOUNTERS.get(cat); return encounter != null && encounter.mode == SEEK;
    }

    /** Plays occasional laughs to each player at the end of server-level ticks. */
    public static void worldTick(Object server) {
        try {
            // Reads the fields named phase and level from the event object. It handles only
            // end-phase events on a ServerLevel, and only once every 20 ticks.
            String phase = String.valueOf(fld(server, "phase")); if (!phase.endsWith("END")) return;
            Object level = fld(server, "level"); if (!level.getClass().getName().equals("net.minecraft.server.level.ServerLevel")) return;
            long time = ((Number) invoke(level, "m_46467_")).longValue(); if (time % TICKS_PER_SECOND != 0) return;
            List<?> players = (List<?>) invoke(level, "m_6907_");
            for (Object player : players) {
                UUID id = (UUID) invoke(player, "m_20148_");
                // A player seen for the first time is scheduled 1200 to 2399 ticks ahead, and
                // after each laugh the next one is 1200 to 3599 ticks ahead. Because checks run
                // only on multiples of 20, a player first seen at 4000 gets the first laugh at the
                // first such tick between 5200 and 6399.
                long due = LAUGHS.computeIfAbsent(id, ignored -> time + 1200L + RNG.nextInt(1200));
                if (time < due) continue;
                String[] laughs = {"laugh_villain", "laugh_creepy", "laugh_extra"};
                sound(player, laughs[RNG.nextInt(laughs.length)], 0.55f);
                LAUGHS.put(id, time + 1200L + RNG.nextInt(2400));
            }
        } catch (Exception ignored) {}
    }
    /**
     * Every findHouse call in this class, including those from forceHouse and the random knock,
     * goes through PatchHooks.findHouse.
     */
    private static int findHouse(Object cat, Object player, int requestedMode) throws Exception { return PatchHooks.findHouse(cat, player, requestedMode); }
}
