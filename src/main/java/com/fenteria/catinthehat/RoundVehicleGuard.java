/*
 * Keeps a hide-and-seek encounter (modes 3 and 4) consistent on the server. beforeEntityTick and
 * blockRemoval both go through sync, which remembers each mob's round (encounter object, target,
 * start tick) in ROUNDS. When a round is first seen, its start is recovered from the encounter's
 * "left" value. sync then writes the mode that the elapsed time calls for back into the encounter.
 * It also re-inserts the encounter into AfterHoursEvents.ENCOUNTERS if it went missing and clears
 * huntEnd. clear drops the tracked round for a mob.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Guard for the hide/seek encounter: dismounts the mob from vehicles and keeps
 * the round's encounter state in place.
 */
public final class RoundVehicleGuard {
    /**
     * A round lasts 800 ticks: 200 hiding, then 600 seeking.
     */
    private static final long HIDE_TICKS = 200L;
    private static final long TOTAL_TICKS = 800L;
    private static final int HIDE = 3;
    private static final int SEEK = 4;
    private static final int CHASE = 5;
    private static final int FREEZE = 6;
    private static final int DONE = 7;
    private static final int STARE = 8;

    private static final Map<Object, Round> ROUNDS =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static boolean reported;
    /**
     * Resolved once when the class loads. If the field is missing, loading fails with
     * ExceptionInInitializerError and the class can't be used.
     */
    private static final Field ENCOUNTERS;

    static {
        try {
            ENCOUNTERS = AfterHoursEvents.class.getDeclaredField("ENCOUNTERS");
            ENCOUNTERS.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private RoundVehicleGuard() {}

    private static final class Round {
        final Object encounter;
        final Object target;
        final long startTime;

        Round(Object encounter, Object target, long startTime) {
            this.encounter = encounter;
            this.target = target;
            this.startTime = startTime;
        }
    }

    private static void warn(Exception e) {
        if (!reported) {
            reported = true;
            System.err.println("[After Hours 4.1.3] Hide/vehicle guard warning: " + e);
            e.printStackTrace();
        }
    }
    @SuppressWarnings("unchecked")
    private static Map<Object, Object> encounters() throws ReflectiveOperationException {
        return (Map<Object, Object>) ENCOUNTERS.get(null);
    }

    /**
     * Walks up the superclasses, so inherited fields are found too; NoSuchFieldException is thrown
     * only after Object has been searched.
     */
    private static Field field(Object target, String name)
            throws ReflectiveOperationException {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object call(Object target, String name) throws ReflectiveOperationException {
        return target.getClass().getMethod(name).invoke(target);
    }

    private static int integer(Object target, String name) throws ReflectiveOperationException {
        return field(target, name).getInt(target);
    }

    private static void putInteger(Object target, String name, int value)
            throws ReflectiveOperationException {
        field(target, name).setInt(target, value);
    }

    private static Object object(Object target, String name) throws ReflectiveOperationException {
        return field(target, name).get(target);
    }

    private static long worldTime(Object entity) throws ReflectiveOperationException {
        return ((Number) call(call(entity, "m_9236_"), "m_46467_")).longValue();
    }

    private static boolean server(Object entity) throws ReflectiveOperationException {
        Object level = call(entity, "m_9236_");
        return !field(level, "f_46443_").getBoolean(level);
    }

    private static boolean alive(Object entity) throws ReflectiveOperationException {
        return entity != null && Boolean.TRUE.equals(call(entity, "m_6084_"));
    }

    private static boolean roundMode(int mode) {
        return mode == HIDE || mode == SEEK;
    }

    /**
     * Recovers the round's start from the remaining ticks, clamping left to the phase length. In
     * hide, left 150 at tick 1000 gives start 950. In seek, left 450 at tick 1000 gives 1000 - 200
     * - 150 = 650, which is 150 ticks into seeking.
     */
    private static long inferredStart(int mode, int left, long worldTime) {
        if (mode == HIDE) {
            return worldTime - Math.max(0L, HIDE_TICKS - Math.min(HIDE_TICKS, Math.max(0, left)));
        }
        return worldTime - HIDE_TICKS - Math.max(0, 600 - Math.min(600, Math.max(0, left)));
    }

    public static void beforeEntityTick(Object entity) {
        try {
            if (!server(entity)) {
                return;
            }
            // When m_20159_ reports true, m_8127_ is called before syncing.
            if (Boolean.TRUE.equals(call(entity, "m_20159_"))) {
                call(entity, "m_8127_");
            }
            sync(entity);
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn(e);
        }
    }

    /** Restores the encounter's hide/seek mode from the tracked round; returns null when no active round owns this mob. */
    private static Round sync(Object entity) throws ReflectiveOperationException {
        long worldTime = worldTime(entity);
        Map<Object, Object> map = encounters();
        Object current = map.get(entity);
        Round round = ROUNDS.get(entity);

        // A tracked round is dropped if the clock went backwards or its target is no longer alive.
        // It is also dropped if the map now holds a different encounter, or the encounter is in
        // mode 5, 6 or 8.
        if (round != null) {
            if (worldTime < round.startTime || !alive(round.target)) {
                ROUNDS.remove(entity);
                round = null;
            } else if (current != null && current != round.encounter) {
                ROUNDS.remove(entity);
                round = null;
            } else if (current != null) {
                int currentMode = integer(current, "mode");
                if (currentMode == CHASE || currentMode == FREEZE || currentMode == STARE) {
                    ROUNDS.remove(entity);
                    round = null;
                }
            }
            // Past 800 ticks the round stays tracked but is reported as inactive, and its
            // encounter is no longer touched.
            if (round != null && worldTime >= round.startTime + TOTAL_TICKS) {
                return null;
            }
        }

        // Rounds are adopted only from an encounter already in hide or seek with a live target.
        if (round == null && current != null) {
            int currentMode = integer(current, "mode");
            if (roundMode(currentMode)) {
                Object target = object(current, "target");
                if (alive(target)) {
                    round = new Round(current, target,
                            inferredStart(currentMode, integer(current, "left"), worldTime));
                    ROUNDS.put(entity, round);
                }
            }
        }

        if (round != null) {
            // Example: with start 1000, tick 1150 gives hide with left 50, and tick 1300 gives
            // seek with left 500.
            int desiredMode = worldTime < round.startTime + HIDE_TICKS ? HIDE : SEEK;
            // If the map lost the entry, the remembered encounter object is put back rather than a
            // new one.
            if (current == null) {
                map.put(entity, round.encounter);
                current = round.encounter;
                System.out.println("[After Hours 4.1.3] Recovered a hide-and-seek encounter "
                        + "that lost its AI state.");
            }
            // Mode and left are rewritten only when the mode differs, so left is not touched while
            // the mode already matches. left is clamped to at least 1, and entering seek also
            // resets waypointCooldown.
            if (integer(current, "mode") != desiredMode) {
                putInteger(current, "mode", desiredMode);
                long leftLong = desiredMode == HIDE
                        ? round.startTime + HIDE_TICKS - worldTime
                        : round.startTime + TOTAL_TICKS - worldTime;
                putInteger(current, "left", (int) Math.max(1, Math.min(Integer.MAX_VALUE, leftLong)));
                if (desiredMode == SEEK) {
                    putInteger(current, "waypointCooldown", 0);
                }
            }
            Field huntEnd = field(entity, "huntEnd");
            if (huntEnd.getLong(entity) >= 0L) {
                huntEnd.setLong(entity, -1L);
            }
        }
        return round;
    }

    /**
     * Only an enum reason named DISCARDED is considered. Removal is refused while sync still
     * returns a round, and that call also applies the same repairs as a tick.
     */
    public static boolean blockRemoval(Object entity, Object reason) {
        if (!(reason instanceof Enum<?> value) || !"DISCARDED".equals(value.name())) {
            return false;
        }
        try {
            if (!server(entity)) {
                return false;
            }
            return sync(entity) != null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn(e);
            return false;
        }
    }

    /**
     * Null-safe; removes only this guard's tracking, not the entry in the encounter map.
     */
    public static void clear(Object entity) {
        if (entity != null) {
            ROUNDS.remove(entity);
        }
    }
}
