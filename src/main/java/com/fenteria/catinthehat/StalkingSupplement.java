/*
 * Drives a teleporting stalk on top of a cat's own AI. Per-mob State objects in a weakly keyed map
 * record the current stage, the ticks left before moving farther out, and whether the run was
 * forced or rolled. tick runs each entity tick, and its return value decides whether the cat's own
 * tick body is skipped; force starts a run at a chosen stage, while stop, isForced and stage end
 * or query it. Stage n places the cat about n × 10 units from its target and holds it still,
 * watching, for n × 100 ticks. Coming within 5 units, or finishing the last stage, makes it
 * vanish.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/** Teleport-based stalking stages 1-3 on top of the cat's own AI. */
public final class StalkingSupplement {
    /**
     * Synchronized wrapper over a WeakHashMap, so a state disappears once its mob is no longer
     * referenced.
     */
    private static final Map<Object, State> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static final Random RANDOM = new Random();

    private StalkingSupplement() {}

    /**
     * selected marks that the start roll was made, and stage 0 means no run while 1 to 3 is the
     * current stage. lastStage is where the run ends, ticks counts down the stage, and failed
     * counts consecutive failed advances.
     */
    static final class State {
        boolean selected, forced;
        int stage, lastStage, ticks, failed;

        private State() {}
    }

    private static Object call(Object target, String name, Class<?>[] signature,
            Object... args) throws ReflectiveOperationException {
        return target.getClass().getMethod(name, signature).invoke(target, args);
    }

    private static double coord(Object target, String name)
            throws ReflectiveOperationException {
        return ((Number) call(target, name, new Class<?>[0])).doubleValue();
    }

    private static void stopMoving(Object mob) throws ReflectiveOperationException {
        call(call(mob, "m_21573_", new Class<?>[0]), "m_26573_", new Class<?>[0]);
    }

    private static void watch(Object mob, Object target)
            throws ReflectiveOperationException {
        Object controller = call(mob, "m_21563_", new Class<?>[0]);
        Class<?> entity = Class.forName("net.minecraft.world.entity.Entity", false,
                mob.getClass().getClassLoader());
        controller.getClass().getMethod("m_24960_", entity, float.class, float.class)
                .invoke(controller, target, 35.0f, 25.0f);
    }

    /**
     * Tries 24 spots: i mod 8 picks one of eight directions 45° apart from a random start, i / 8
     * gives radius - 0.5, radius or radius + 0.5, and i mod 3 gives one below, level with or one
     * above the target; for radius 10, i = 9 is the second direction at distance 10 and height ty
     * - 1.
     */
    private static boolean teleport(Object mob, Object target, double radius)
            throws ReflectiveOperationException {
        double tx = coord(target, "m_20185_"), ty = coord(target, "m_20186_"),
                tz = coord(target, "m_20189_");
        Method teleport = mob.getClass().getMethod("m_20984_",
                double.class, double.class, double.class, boolean.class);
        double start = RANDOM.nextDouble() * Math.PI * 2.0;
        for (int i = 0; i < 24; i++) {
            double angle = start + (i % 8) * Math.PI / 4.0;
            double distance = radius + (i / 8 - 1) * 0.5;
            double y = ty + (i % 3) - 1.0;
            if (Boolean.TRUE.equals(teleport.invoke(mob,
                    tx + Math.cos(angle) * distance, y,
                    tz + Math.sin(angle) * distance, false))) {
                stopMoving(mob);
                return true;
            }
        }
        return false;
    }

    private static void setTarget(Object mob, Object target)
            throws ReflectiveOperationException {
        Class<?> living = Class.forName("net.minecraft.world.entity.LivingEntity", false,
                mob.getClass().getClassLoader());
        mob.getClass().getMethod("m_6710_", living).invoke(mob, target);
    }

    /**
     * getDeclaredMethod searches only the mob's runtime class, so vanish must be declared on that
     * exact class.
     */
    private static void vanish(Object mob) throws ReflectiveOperationException {
        Method vanish = mob.getClass().getDeclaredMethod("vanish");
        vanish.setAccessible(true);
        vanish.invoke(mob);
    }

    /**
     * Full three-dimensional squared distance, compared with 25 in tick.
     */
    private static double distanceSq(Object mob, Object target)
            throws ReflectiveOperationException {
        double dx = coord(mob, "m_20185_") - coord(target, "m_20185_");
        double dy = coord(mob, "m_20186_") - coord(target, "m_20186_");
        double dz = coord(mob, "m_20189_") - coord(target, "m_20189_");
        return dx * dx + dy * dy + dz * dz;
    }

    /** Forces a stalking stage if the cat can be teleported near the target. */
    public static boolean force(Object mob, Object target, int stage, boolean allStages) {
        // Stages outside 1 to 3 are rejected before the mob is touched.
        if (stage < 1 || stage > 3) return false;
        try {
            setTarget(mob, target);
            // Reset the phase and clear the hunt end time.
            Method phase = mob.getClass().getDeclaredMethod("phase", int.class);
            phase.setAccessible(true);
            phase.invoke(mob, CatEntity.STALK);
            Field huntEnd = mob.getClass().getDeclaredField("huntEnd");
            huntEnd.setAccessible(true);
            huntEnd.setLong(mob, -1L);
            // On failure the target, phase and huntEnd changes stay, but no State is stored.
            if (!teleport(mob, target, stage * 10.0)) return false;
            // selected is set so tick never rolls for a forced cat; without allStages the run ends
            // after the given stage, and stage 2 waits 200 ticks at radius 20.
            State state = new State();
            state.selected = true;
            state.forced = true;
            state.stage = stage;
            state.lastStage = allStages ? 3 : stage;
            state.ticks = stage * 100;
            STATES.put(mob, state);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            STATES.remove(mob);
            return false;
        }
    }

    public static boolean isForced(Object mob) {
        State state = STATES.get(mob);
        return state != null && state.forced && state.stage > 0;
    }

    public static int stage(Object mob) {
        State state = STATES.get(mob);
        return state == null ? 0 : state.stage;
    }

    public static boolean stop(Object mob) {
        State state = STATES.get(mob);
        // Only forced runs stop here; rolled runs return false and continue.
        if (state == null || !state.forced) return false;
        STATES.remove(mob);
        try {
            // The state is already gone, so a failing m_146870_ call is ignored and true is still
            // returned.
            mob.getClass().getMethod("m_146870_").invoke(mob);
        } catch (ReflectiveOperationException ignored) {
        }
        return true;
    }

    /** Returns true whenever no original tick body should execute. */
    public static boolean tick(Object mob) {
        // When controlGoal returns true, no stalking logic runs and the state is left as is.
        if (AfterHoursEvents.controlGoal(mob)) return true;
        try {
            State state = STATES.get(mob);
            Object target = call(mob, "m_5448_", new Class<?>[0]);
            if (target == null) {
                // An unforced State survives a lost target, so a cat that already rolled does not
                // roll again for a new target.
                if (state != null && state.forced) STATES.remove(mob);
                return false;
            }
            // Unforced cats in phase 2 or later, or crawling, are left to their own AI.
            if ((state == null || !state.forced) && (((Number)
                    call(mob, "phase", new Class<?>[0])).intValue() >= CatEntity.REVEAL
                    || Boolean.TRUE.equals(call(mob, "isCrawling", new Class<?>[0])))) {
                STATES.remove(mob);
                return false;
            }
            if (state == null) {
                state = new State();
                STATES.put(mob, state);
            }
            // Roll once whether this cat starts stalking.
            if (!state.selected) {
                state.selected = true;
                if (RANDOM.nextDouble() < .38) {
                    // A failed first teleport removes the State, so the next tick rolls again.
                    if (!teleport(mob, target, 10.0)) {
                        STATES.remove(mob);
                        return false;
                    }
                    state.stage = 1;
                    state.lastStage = 3;
                    state.ticks = 100;
                } else {
                    return false;
                }
            }
            if (state.stage == 0) return false;
            // Within 5 units the cat vanishes at once, in any stage.
            if (distanceSq(mob, target) <= 25.0) {
                STATES.remove(mob);
                vanish(mob);
                return true;
            }
            stopMoving(mob);
            watch(mob, target);
            // With ticks at 100, the first 99 calls hold the cat and the 100th reaches zero and
            // tries to advance.
            if (--state.ticks > 0) return true;
            if (state.stage < state.lastStage) {
                int next = state.stage + 1;
                if (teleport(mob, target, next * 10.0)) {
                    state.stage = next;
                    state.failed = 0;
                    state.ticks = next * 100;
                    return true;
                }
                // Failed teleport: retry next tick, up to 35 attempts.
                if (++state.failed < 35) {
                    // ticks 1 makes the next call reach zero and retry; failed resets on a
                    // successful advance, and the 35th consecutive failure drops the run without
                    // vanishing.
                    state.ticks = 1;
                    return true;
                }
                STATES.remove(mob);
                return false;
            }
            // Last stage finished.
            STATES.remove(mob);
            vanish(mob);
            return true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Any failure ends the run and hands the tick back to the cat's own body.
            STATES.remove(mob);
            return false;
        }
    }
}
