/*
 * Runs the server-side timed rounds for encounter modes 6 (freeze) and 8 (stare), reading and
 * writing the shared encounter state through reflection. control is called per mob. It finds the
 * encounter object in AfterHoursEvents.ENCOUNTERS, then starts or resumes a Trial keyed by the mob
 * in ROUNDS. Once per distinct tick it updates the state's "left" field, sends countdown text to
 * the player and decides between startChase and disappear. Both outcomes write a new mode into the
 * state and drop the Trial before calling into AfterHoursEvents. active, blockAttack, hideSafety
 * and control catch reflective and runtime exceptions and report them through warn.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Challenge controller for the freeze and stare modes. In freeze mode moving
 * starts the chase; in stare mode the mob faces the player and looking away
 * starts the chase. Surviving the timer makes the mob vanish.
 */
public final class Challenge {
    /**
     * Per-mob round progress. Weak keys let an entry go once its mob is no longer referenced
     * elsewhere, and the synchronized wrapper guards each single map call.
     */
    private static final Map<Object, Trial> ROUNDS =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Set after the first report and never reset, so only the first failure is printed.
     */
    private static boolean warned;

    private Challenge() {}

    /**
     * One running round. state and mode identify which encounter and challenge it belongs to, and
     * start is the tick the round began. lastTick stops a second control call in the same tick
     * from advancing the round. originX and originZ hold the freeze anchor once armed is set, and
     * missingSight counts consecutive processed ticks without sight.
     */
    private static final class Trial {
        final Object state;
        final Object player;
        final long start;
        final int mode;
        long lastTick = Long.MIN_VALUE;
        double originX;
        double originZ;
        boolean armed;
        int missingSight;

        Trial(Object state, Object player, long start, int mode) {
            this.state = state;
            this.player = player;
            this.start = start;
            this.mode = mode;
        }
    }

    private static void warn(Throwable e) {
        if (!warned) {
            warned = true;
            System.err.println("[After Hours 4.1.2 challenge] " + e);
            e.printStackTrace();
        }
    }

    /**
     * Finds only public methods, including inherited ones, by exact parameter types. Any failure
     * surfaces as a ReflectiveOperationException, including an InvocationTargetException thrown
     * from inside the called method.
     */
    private static Object call(Object o, String name, Class<?>[] types,
                               Object... args) throws ReflectiveOperationException {
        return o.getClass().getMethod(name, types).invoke(o, args);
    }

    private static Object call(Object o, String name)
            throws ReflectiveOperationException {
        return call(o, name, new Class<?>[0]);
    }

    /**
     * getDeclaredField searches only the given class. Because get, getInt and putInt pass the
     * runtime class, they find a field only when that exact class declares it.
     */
    private static Field field(Class<?> owner, String name)
            throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Object o, String name)
            throws ReflectiveOperationException {
        Field f = field(o.getClass(), name);
        return f.get(o);
    }

    private static int getInt(Object o, String name)
            throws ReflectiveOperationException {
        return field(o.getClass(), name).getInt(o);
    }

    private static void putInt(Object o, String name, int v)
            throws ReflectiveOperationException {
        field(o.getClass(), name).setInt(o, v);
    }

    /**
     * Reads a numeric no-argument method as a double; used for the m_20185_, m_20186_ and m_20189_
     * reads below.
     */
    private static double xyz(Object o, String method)
            throws ReflectiveOperationException {
        return ((Number) call(o, method)).doubleValue();
    }

    /**
     * The encounter map is a static field of AfterHoursEvents, looked up again on every call.
     */
    @SuppressWarnings("unchecked")
    private static Map<Object, Object> encounters()
            throws ReflectiveOperationException {
        return (Map<Object, Object>) field(AfterHoursEvents.class,
                "ENCOUNTERS").get(null);
    }

    private static Object state(Object mob) throws ReflectiveOperationException {
        return encounters().get(mob);
    }

    /**
     * Both now and client reach the level through m_9236_. now takes m_46467_ as the tick value
     * that control measures rounds against.
     */
    private static long now(Object entity) throws ReflectiveOperationException {
        return ((Number) call(call(entity, "m_9236_"), "m_46467_")).longValue();
    }

    private static boolean alive(Object entity)
            throws ReflectiveOperationException {
        return entity != null && Boolean.TRUE.equals(call(entity, "m_6084_"));
    }

    /**
     * The flag is read through the field declared on net.minecraft.world.level.Level, so it works
     * for any subclass of the level object. When it is true, hideSafety and control return without
     * acting.
     */
    private static boolean client(Object entity)
            throws ReflectiveOperationException {
        Object level = call(entity, "m_9236_");
        return field(Class.forName("net.minecraft.world.level.Level", false,
                entity.getClass().getClassLoader()), "f_46443_")
                .getBoolean(level);
    }

    /**
     * phase is looked up as a declared method on the mob's exact runtime class, hence
     * getDeclaredMethod and setAccessible.
     */
    private static void setPhase(Object mob, int value)
            throws ReflectiveOperationException {
        Method m = mob.getClass().getDeclaredMethod("phase", int.class);
        m.setAccessible(true);
        m.invoke(mob, value);
    }

    private static void stop(Object mob) throws ReflectiveOperationException {
        call(call(mob, "m_21573_"), "m_26573_");
    }

    private static void look(Object mob, Object player)
            throws ReflectiveOperationException {
        Class<?> entityCls = Class.forName(
                "net.minecraft.world.entity.Entity", false,
                mob.getClass().getClassLoader());
        call(call(mob, "m_21563_"), "m_24960_",
                new Class<?>[]{entityCls, float.class, float.class}, player,
                60f, 35f);
    }

    private static void action(Object player, String text)
            throws ReflectiveOperationException {
        Class<?> cls = Class.forName("net.minecraft.network.chat.Component",
                false, player.getClass().getClassLoader());
        Object message = cls.getMethod("m_237113_", String.class).invoke(
                null, text);
        call(player, "m_5661_", new Class<?>[]{cls, boolean.class}, message,
                true);
    }

    private static void info(Object player, String text) {
        try {
            action(player, text);
        } catch (ReflectiveOperationException e) {
            warn(e);
        }
    }

    /**
     * The mode is written and the Trial dropped before AfterHoursEvents.startChase runs. A control
     * call made afterwards therefore sees mode 5 and returns false.
     */
    private static void startChase(Object mob, Object state, Object player)
            throws ReflectiveOperationException {
        putInt(state, "mode", 5);
        ROUNDS.remove(mob);
        Method start = AfterHoursEvents.class.getDeclaredMethod(
                "startChase", Object.class, Object.class);
        start.setAccessible(true);
        start.invoke(null, mob, player);
    }

    /**
     * Same ordering as startChase, but with mode 7 and a message sent before
     * AfterHoursEvents.vanish is invoked.
     */
    private static void disappear(Object mob, Object state, Object player,
                                  String text)
            throws ReflectiveOperationException {
        putInt(state, "mode", 7);
        ROUNDS.remove(mob);
        info(player, text);
        Method vanish = AfterHoursEvents.class.getDeclaredMethod("vanish",
                Object.class);
        vanish.setAccessible(true);
        vanish.invoke(null, mob);
    }

    /**
     * Two tests must pass. First comes the player's m_142582_ check against the mob. Then the
     * direction built from both eye positions through m_82546_ and m_82541_ is combined with the
     * player's m_20252_ vector via m_82526_, and the result must exceed 0.78.
     */
    private static boolean visible(Object mob, Object player)
            throws ReflectiveOperationException {
        Class<?> entityCls = Class.forName(
                "net.minecraft.world.entity.Entity", false,
                mob.getClass().getClassLoader());
        if (!Boolean.TRUE.equals(call(player, "m_142582_",
                new Class<?>[]{entityCls}, mob))) {
            return false;
        }
        Object mobEye = call(mob, "m_146892_");
        Object playerEye = call(player, "m_146892_");
        Object fromMob = call(call(mobEye, "m_82546_",
                new Class<?>[]{mobEye.getClass()}, playerEye), "m_82541_");
        Object look = call(player, "m_20252_", new Class<?>[]{float.class},
                1f);
        double dot = ((Number) call(look, "m_82526_",
                new Class<?>[]{fromMob.getClass()}, fromMob)).doubleValue();
        return dot > 0.78;
    }

    /**
     * Tries to place the mob along the horizontal part of the player's m_20252_ vector. There are
     * nine candidates: distances 5.0, 6.5, then 4.5, each at height offsets 0, +1, then -1. It
     * stops at the first candidate for which m_20984_ returns true. For example, a horizontal
     * vector (0.6, 0.8) has length 1, so the first candidate is (px + 3, py, pz + 4).
     */
    private static void facePlayer(Object mob, Object player)
            throws ReflectiveOperationException {
        Object look = call(player, "m_20252_", new Class<?>[]{float.class},
                1f);
        double dx = field(look.getClass(), "f_82479_").getDouble(look);
        double dz = field(look.getClass(), "f_82481_").getDouble(look);
        double h = Math.hypot(dx, dz);
        // A vector with horizontal length under 0.1 gives no usable direction, so the mob is left
        // where it is.
        if (h < 0.1) {
            return;
        }
        dx /= h;
        dz /= h;
        double px = xyz(player, "m_20185_");
        double py = xyz(player, "m_20186_");
        double pz = xyz(player, "m_20189_");
        for (double dist : new double[]{5.0, 6.5, 4.5}) {
            for (int upward : new int[]{0, 1, -1}) {
                if (Boolean.TRUE.equals(call(mob, "m_20984_",
                        new Class<?>[]{double.class, double.class,
                                       double.class, boolean.class},
                        px + dx * dist, py + upward, pz + dz * dist, false))) {
                    stop(mob);
                    return;
                }
            }
        }
    }

    /**
     * True only for mode 6 or 8 with a live target; any failure counts as inactive.
     */
    public static boolean active(Object mob) {
        try {
            Object state = state(mob);
            if (state == null) {
                return false;
            }
            int mode = getInt(state, "mode");
            return (mode == 6 || mode == 8) && alive(get(state, "target"));
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn(e);
            return false;
        }
    }

    /**
     * Wider than active: modes 3 and 4 count as well.
     */
    public static boolean blockAttack(Object mob) {
        try {
            Object state = state(mob);
            if (state == null) {
                return false;
            }
            int mode = getInt(state, "mode");
            return (mode == 3 || mode == 4 || mode == 6 || mode == 8)
                    && alive(get(state, "target"));
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn(e);
            return false;
        }
    }

    /** While hiding, keeps the mob still and moves it away when it is within 10 blocks of the target. */
    public static void hideSafety(Object mob) {
        try {
            if (client(mob)) {
                return;
            }
            Object state = state(mob);
            if (state == null || getInt(state, "mode") != 3) {
                return;
            }
            Object player = get(state, "target");
            if (!alive(player)) {
                return;
            }
            // The mob is stopped on every call in mode 3. The squared horizontal distance is
            // compared with 100, so offsets of 6 and 7 give 85 and trigger teleportNear(mob,
            // player, 18.0).
            stop(mob);
            double dx = xyz(mob, "m_20185_") - xyz(player, "m_20185_");
            double dz = xyz(mob, "m_20189_") - xyz(player, "m_20189_");
            if (dx * dx + dz * dz < 100) {
                Method near = AfterHoursEvents.class.getDeclaredMethod(
                        "teleportNear", Object.class, Object.class,
                        double.class);
                near.setAccessible(true);
                near.invoke(null, mob, player, 18.0);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn(e);
        }
    }

    /**
     * Returns true while the mob is held by a freeze or stare round and false otherwise. On a
     * reflection or runtime failure it falls back to active(mob).
     */
    public static boolean control(Object mob) {
        try {
            if (client(mob)) {
                return false;
            }
            Object state = state(mob);
            // Every exit path without a live round also drops the Trial, so a later round starts
            // fresh.
            if (state == null) {
                ROUNDS.remove(mob);
                return false;
            }
            int mode = getInt(state, "mode");
            if (mode != 6 && mode != 8) {
                ROUNDS.remove(mob);
                return false;
            }
            Object player = get(state, "target");
            if (!alive(player)) {
                ROUNDS.remove(mob);
                return false;
            }
            long time = now(mob);
            Trial trial = ROUNDS.get(mob);
            // A new Trial starts when none exists, when the encounter object or mode changed, or
            // when the clock went backwards. Only then is the mob positioned (stare mode uses
            // facePlayer), stopped and put in phase CatEntity.STALK.
            if (trial == null || trial.state != state || trial.mode != mode
                    || time < trial.start) {
                trial = new Trial(state, player, time, mode);
                ROUNDS.put(mob, trial);
                if (mode == 8) {
                    facePlayer(mob, player);
                }
                stop(mob);
                setPhase(mob, CatEntity.STALK);
            }
            // A second call within the same tick reports the mob as held without advancing
            // anything, so missingSight counts ticks rather than calls.
            if (time == trial.lastTick) {
                return true;
            }
            trial.lastTick = time;
            stop(mob);
            look(mob, player);
            // huntEnd is reset to -1 on every processed tick; the field must be declared on the
            // mob's own class.
            field(mob.getClass(), "huntEnd").setLong(mob, -1L);
            long elapsed = Math.max(0L, time - trial.start);
            // Freeze timeline from the Trial start: ticks 0 to 59 are a warning, movement is
            // checked from tick 60, and the player wins at tick 160.
            if (mode == 6) {
                if (elapsed < 60L) {
                    // During the warning, "left" counts toward the win tick (160 - elapsed, at
                    // least 1), while the message counts toward tick 60. ((60 - elapsed) + 19) /
                    // 20 rounds up, giving 3 at tick 0, 2 at tick 20 and 1 at tick 40.
                    putInt(state, "left", (int) Math.max(1L, 160L - elapsed));
                    if (elapsed % 20L == 0L) {
                        info(player, "§cFREEZE IN "
                                + (((60L - elapsed) + 19L) / 20L) + "...");
                    }
                    return true;
                }
                // The anchor is taken once, on the first processed tick at or after 60, so
                // movement during the warning doesn't count.
                if (!trial.armed) {
                    trial.armed = true;
                    trial.originX = xyz(player, "m_20185_");
                    trial.originZ = xyz(player, "m_20189_");
                }
                double dx = xyz(player, "m_20185_") - trial.originX;
                double dz = xyz(player, "m_20189_") - trial.originZ;
                // 0.0484 is 0.22 squared, so horizontal drift beyond 0.22 blocks from the anchor
                // starts the chase.
                if (dx * dx + dz * dz > 0.0484) {
                    info(player, "§cYOU MOVED! RUN!");
                    startChase(mob, state, player);
                    return true;
                }
                // Movement is checked before the win test, so moving on tick 160 itself still
                // starts the chase.
                if (elapsed >= 160L) {
                    disappear(mob, state, player, "§aYou stayed still. He vanished.");
                    return true;
                }
                putInt(state, "left", (int) (160L - elapsed));
                // Countdown text every 20 ticks, rounded up: tick 60 shows 5s and tick 140 shows
                // 1s.
                if (elapsed % 20L == 0L) {
                    info(player, "§cFREEZE "
                            + (((160L - elapsed) + 19L) / 20L) + "s");
                }
                return true;
            }
            // In stare mode, three consecutive processed ticks failing visible() start the chase,
            // and a single visible tick resets the count.
            if (!visible(mob, player)) {
                trial.missingSight++;
            } else {
                trial.missingSight = 0;
            }
            if (trial.missingSight >= 3) {
                info(player, "§cYOU LOOKED AWAY! RUN!");
                startChase(mob, state, player);
                return true;
            }
            // Looking away is checked first, so it wins over the 100-tick success test when both
            // apply.
            if (elapsed >= 100L) {
                disappear(mob, state, player, "§aYou held your gaze. He vanished.");
                return true;
            }
            putInt(state, "left", (int) (100L - elapsed));
            // Same rounded-up seconds: tick 0 shows 5s and tick 80 shows 1s.
            if (elapsed % 20L == 0L) {
                info(player, "§cSTARE "
                        + (((100L - elapsed) + 19L) / 20L) + "s — DON'T LOOK AWAY");
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn(e);
            return active(mob);
        }
    }
}
