/*
 * Runs a fixed-length hide-and-seek round for an entity's encounter, reading and writing the
 * entity and encounter objects only through reflection. before is called repeatedly for an entity.
 * It starts a Round when the encounter's mode becomes HIDE or SEEK, counts HIDE_TICKS of hiding
 * and then SEEK_TICKS of seeking against world time, and writes mode, left and phase back on each
 * call. activeState and activeCat read that bookkeeping, so allowDespawn and
 * removeOnEncounterError leave a running round alone. onHurt ends a round when a player hits the
 * entity, starts a chase and records a Provocation that goalEligible honours until it expires.
 */
package com.fenteria.catinthehat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class HideFix {
    /**
     * Mode values stored in the encounter's int field "mode". The bare values 6 and 8 end a round,
     * just as CHASE does.
     */
    private static final int HIDE = 3;
    private static final int SEEK = 4;
    private static final int CHASE = 5;
    /**
     * Round lengths in world-time units: hiding lasts 200 and seeking 600, so a full round spans
     * 800 from its hideStart.
     */
    private static final int HIDE_TICKS = 200;
    private static final int SEEK_TICKS = 600;
    /**
     * Keyed by entity. WeakHashMap drops an entry once its entity is no longer reachable
     * elsewhere.
     */
    private static final Map<Object, Round> ROUNDS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Holds the same Round keyed by its encounter object, so activeState can answer from the
     * encounter alone. Round holds its encounter only weakly, because a strong reference in the
     * value would keep this map's key alive.
     */
    private static final Map<Object, Round> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Maps an entity to the player that hit it during a round; goalEligible reads this map.
     */
    private static final Map<Object, Provocation> PROVOKED =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Each flag allows its message to be printed once for the life of the class. Later errors are
     * dropped silently.
     */
    private static boolean warned;
    private static boolean encounterErrorWarned;

    private HideFix() {
    }

    private static void warn(Throwable error) {
        if (!warned) {
            warned = true;
            System.err.println("[AfterHours 4.1.1] Hide-and-seek: " + error);
        }
    }

    /**
     * getDeclaredField searches only the given class and not its superclasses. Every field read
     * through these helpers must therefore be declared on the object's exact runtime class.
     */
    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field found = type.getDeclaredField(name);
        found.setAccessible(true);
        return found;
    }

    private static int getInt(Object target, String name) throws ReflectiveOperationException {
        return field(target.getClass(), name).getInt(target);
    }

    private static void putInt(Object target, String name, int value) throws ReflectiveOperationException {
        field(target.getClass(), name).setInt(target, value);
    }

    private static Object get(Object target, String name) throws ReflectiveOperationException {
        return field(target.getClass(), name).get(target);
    }

    /**
     * Reaches only public no-argument methods, including inherited ones.
     */
    private static Object call(Object target, String name) throws ReflectiveOperationException {
        return target.getClass().getMethod(name).invoke(target);
    }

    private static long worldTime(Object entity) throws ReflectiveOperationException {
        // World time is the result of m_46467_ on whatever m_9236_ returns, widened to long.
        Object level = call(entity, "m_9236_");
        return ((Number) call(level, "m_46467_")).longValue();
    }

    private static Object encounter(Object entity) throws ReflectiveOperationException {
        // Reads the private static ENCOUNTERS table of AfterHoursEvents and returns null when the
        // entity has no entry.
        Map<?, ?> encounters = (Map<?, ?>) field(AfterHoursEvents.class, "ENCOUNTERS").get(null);
        return encounters.get(entity);
    }

    private static void phase(Object entity, int value) throws ReflectiveOperationException {
        // Skips the setter when the value already matches, so repeated calls leave an unchanged
        // phase alone.
        if (((Number) call(entity, "phase")).intValue() == value) {
            return;
        }
        Method method = entity.getClass().getDeclaredMethod("phase", int.class);
        method.setAccessible(true);
        method.invoke(entity, value);
    }

    private static void rebindTarget(Object entity, Object encounter) throws ReflectiveOperationException {
        Object stored = get(encounter, "target");
        // Restores the encounter's stored target only when the entity's m_5448_ returns null, so
        // an existing target is never overwritten.
        if (stored == null || call(entity, "m_5448_") != null) {
            return;
        }
        // The class is loaded through the entity's own class loader without being initialised. The
        // stored object is passed on only if it is an instance of that class.
        Class<?> living = Class.forName("net.minecraft.world.entity.LivingEntity", false,
                entity.getClass().getClassLoader());
        if (living.isInstance(stored)) {
            entity.getClass().getMethod("m_6710_", living).invoke(entity, stored);
        }
    }

    private static boolean activeMode(int mode) {
        return mode == HIDE || mode == SEEK;
    }

    /**
     * Removes this entity's entry from HideSeekGuard.SIGHT. If that class cannot be found, nothing
     * happens and nothing is logged.
     */
    private static void resetSight(Object entity) {
        try {
            Class<?> guard = Class.forName("com.fenteria.catinthehat.HideSeekGuard", false,
                    entity.getClass().getClassLoader());
            Object table = field(guard, "SIGHT").get(null);
            if (table instanceof Map<?, ?> sight) {
                sight.remove(entity);
            }
        } catch (ClassNotFoundException ignored) {
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
        }
    }

    /**
     * If the Round's encounter has already been collected, state.get() yields null and nothing is
     * removed from BY_STATE.
     */
    private static void release(Object entity, Round round) {
        ROUNDS.remove(entity);
        if (round != null) {
            BY_STATE.remove(round.state.get());
        }
    }

    /**
     * Does nothing when the entity has no encounter. Releases the round when the encounter is gone
     * or has been replaced.
     */
    public static void before(Object entity) {
        if (entity == null) {
            return;
        }
        try {
            Object encounter = encounter(entity);
            Round round = ROUNDS.get(entity);
            if (encounter == null) {
                release(entity, round);
                return;
            }
            int mode = getInt(encounter, "mode");
            // A Round bound to a different encounter object is stale, so it is discarded before a
            // new one can start.
            if (round != null && round.state.get() != encounter) {
                release(entity, round);
                round = null;
            }
            if (round == null) {
                // A new round starts only while the encounter is in HIDE or SEEK. Starting one
                // clears any old provocation and sight entry, so the round begins fresh.
                if (!activeMode(mode)) {
                    return;
                }
                long start = worldTime(entity);
                round = new Round(encounter, start, mode);
                PROVOKED.remove(entity);
                resetSight(entity);
                ROUNDS.put(entity, round);
                BY_STATE.put(encounter, round);
            }
            // Modes CHASE, 6 and 8 end the round at once; activeState treats them the same way.
            if (mode == CHASE || mode == 6 || mode == 8) {
                release(entity, round);
                return;
            }

            long now = worldTime(entity);
            // If world time is now earlier than hideStart, the round restarts at now. It falls
            // back to HIDE when the current mode is not active.
            if (now < round.hideStart) {
                release(entity, round);
                round = new Round(encounter, now, activeMode(mode) ? mode : HIDE);
                ROUNDS.put(entity, round);
                BY_STATE.put(encounter, round);
            }
            // Example with hideStart 1000: at now 1050, hidden is 50 and left becomes 150. At now
            // 1200, hidden reaches 200, so the round switches to SEEK with seekStart 1200 and left
            // 600.
            if (round.mode == HIDE) {
                long hidden = Math.max(0, now - round.hideStart);
                if (hidden < HIDE_TICKS) {
                    putInt(encounter, "mode", HIDE);
                    // left never drops below 2 while time remains, so it reaches 1 only once
                    // seeking has run its full length.
                    putInt(encounter, "left", (int) Math.max(2, HIDE_TICKS - hidden));
                    phase(entity, CatEntity.STALK);
                } else {
                    round.mode = SEEK;
                    resetSight(entity);
                    // seekStart is set to the scheduled end of hiding rather than to now, so a
                    // late call does not lengthen the round.
                    round.seekStart = round.hideStart + HIDE_TICKS;
                    putInt(encounter, "mode", SEEK);
                    putInt(encounter, "waypointCooldown", 0);
                    long seeking = Math.max(0, now - round.seekStart);
                    putInt(encounter, "left", (int) (seeking >= SEEK_TICKS ? 1 : Math.max(2, SEEK_TICKS - seeking)));
                    phase(entity, 6);
                }
            } else {
                // Continuing the example: at now 1700, seeking is 500 and left is 100. At 1800,
                // seeking reaches 600, left is set to 1 and the round is marked complete, after
                // which activeState returns false.
                long seeking = Math.max(0, now - round.seekStart);
                if (seeking >= SEEK_TICKS) {
                    round.complete = true;
                }
                putInt(encounter, "mode", SEEK);
                putInt(encounter, "left", (int) (seeking >= SEEK_TICKS ? 1 : Math.max(2, SEEK_TICKS - seeking)));
                phase(entity, 6);
            }
            // activeState measures elapsed time from lastTick instead of reading the clock itself.
            round.lastTick = now;
            // Keep the hunt timer cleared while the round runs.
            field(entity.getClass(), "huntEnd").setLong(entity, -1L);
            rebindTarget(entity, encounter);
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
        }
    }

    /**
     * With a Round, it answers from the stored times: hideStart 1000 and lastTick 1150 in HIDE
     * give 150 < 200, so true. Without a Round, it falls back to the encounter's own mode and a
     * positive left. Errors count as inactive.
     */
    public static boolean activeState(Object encounter) {
        if (encounter == null) {
            return false;
        }
        try {
            Round round = BY_STATE.get(encounter);
            if (round != null) {
                if (round.complete) {
                    return false;
                }
                int mode = getInt(encounter, "mode");
                if (mode == CHASE || mode == 6 || mode == 8) {
                    return false;
                }
                long counted = round.lastTick - (round.mode == HIDE ? round.hideStart : round.seekStart);
                return counted < (round.mode == HIDE ? HIDE_TICKS : SEEK_TICKS);
            }
            return activeMode(getInt(encounter, "mode")) && getInt(encounter, "left") > 0;
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
            return false;
        }
    }

    public static boolean activeCat(Object entity) {
        if (entity == null) {
            return false;
        }
        try {
            return activeState(encounter(entity));
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
            return false;
        }
    }

    /**
     * While a round is active, the entry is kept and null is returned, with one logged message.
     * Otherwise the entity is removed and its previous value returned.
     */
    public static Object removeOnEncounterError(Map<Object, Object> table, Object entity, Throwable error) {
        if (activeCat(entity)) {
            if (!encounterErrorWarned) {
                encounterErrorWarned = true;
                System.err.println("[AfterHours 4.1.1] Preserved hide-and-seek after AI exception: " + error);
            }
            return null;
        }
        return table.remove(entity);
    }

    /**
     * Despawn is refused during an active round and on any reflection error. Otherwise it is
     * allowed only when huntEnd is negative and naturalEncounter is false.
     */
    public static boolean allowDespawn(Object entity) {
        if (activeCat(entity)) {
            return false;
        }
        try {
            long huntEnd = field(entity.getClass(), "huntEnd").getLong(entity);
            boolean natural = field(entity.getClass(), "naturalEncounter").getBoolean(entity);
            return huntEnd < 0L && !natural;
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
            return false;
        }
    }

    /**
     * Acts only when result is true, the round is active, the attacker from m_7639_ is a Player
     * instance, and m_5833_ on that attacker does not return true.
     */
    public static void onHurt(Object entity, Object source, boolean result) {
        if (!result || !activeCat(entity)) {
            return;
        }
        try {
            Object attacker = call(source, "m_7639_");
            Class<?> player = Class.forName("net.minecraft.world.entity.player.Player", false,
                    entity.getClass().getClassLoader());
            if (attacker == null || !player.isInstance(attacker)) {
                return;
            }
            if (Boolean.TRUE.equals(call(attacker, "m_5833_"))) {
                return;
            }
            Object encounter = encounter(entity);
            if (!activeState(encounter)) {
                return;
            }
            // The encounter is switched to CHASE with left 0 and the round released before
            // startChase runs, so activeState already returns false when the chase begins.
            putInt(encounter, "mode", CHASE);
            putInt(encounter, "left", 0);
            release(entity, ROUNDS.get(entity));
            Method start = AfterHoursEvents.class.getDeclaredMethod("startChase",
                    Object.class, Object.class);
            start.setAccessible(true);
            start.invoke(null, entity, attacker);
            phase(entity, CatEntity.CHASE);
            // The provocation expires SEEK_TICKS * 2, that is 1200 units, after the current world
            // time.
            PROVOKED.put(entity, new Provocation(attacker, worldTime(entity) + SEEK_TICKS * 2L));
            System.out.println("[AfterHours 4.1.1] Hide-and-seek interrupted by a player hit; chase started.");
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
        }
    }

    /**
     * forced always passes. Otherwise the entity qualifies only while its provocation is
     * unexpired, m_5448_ returns that same player object, and m_6084_ on that player returns true.
     * Any failed check or error removes the provocation.
     */
    public static boolean goalEligible(boolean forced, Object entity) {
        if (forced) {
            return true;
        }
        Provocation provocation = PROVOKED.get(entity);
        if (provocation == null) {
            return false;
        }
        try {
            if (worldTime(entity) <= provocation.expires
                    && call(entity, "m_5448_") == provocation.target
                    && Boolean.TRUE.equals(call(provocation.target, "m_6084_"))) {
                return true;
            }
            PROVOKED.remove(entity);
            return false;
        } catch (ReflectiveOperationException | RuntimeException error) {
            PROVOKED.remove(entity);
            warn(error);
            return false;
        }
    }

    /**
     * Per-round timing. seekStart and lastTick start equal to hideStart, and before advances them.
     */
    private static final class Round {
        final WeakReference<Object> state;
        final long hideStart;
        long seekStart;
        long lastTick;
        int mode;
        boolean complete;

        Round(Object state, long hideStart, int mode) {
            this.state = new WeakReference<>(state);
            this.hideStart = hideStart;
            this.mode = mode;
            this.seekStart = hideStart;
            this.lastTick = hideStart;
        }
    }

    /**
     * The player who hit the entity, and the world time after which goalEligible stops honouring
     * that hit.
     */
    private static final class Provocation {
        final Object target;
        final long expires;

        Provocation(Object target, long expires) {
            this.target = target;
            this.expires = expires;
        }
    }
}
