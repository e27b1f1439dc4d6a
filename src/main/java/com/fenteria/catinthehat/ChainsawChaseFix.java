/*
 * Two hooks that take the cat as a plain Object: serverTick replays the chainsaw engine sound on a
 * fixed period while the cat chases, and render poses the model's chainsaw and arm bones on the
 * client. Cat state is read by calling public methods by name (phase, isCrawling, m_5448_) plus
 * AfterHoursEvents checks. The last play tick per cat lives in a weak, synchronized map.
 * Reflection or runtime failures are swallowed, and the shared warned flag prints only the first
 * failure from either hook.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Restarts the chainsaw engine sound during a chase and poses the chainsaw grip on the
 * client renderer.
 */
public final class ChainsawChaseFix {
    /**
     * Weak keys let an entry vanish once its cat is otherwise unreachable; the synchronized
     * wrapper makes each get, put and remove atomic.
     */
    private static final Map<Object, Long> LAST_SOUND_TICK =
        Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * 8 seconds at 20 ticks each, 160 ticks.
     */
    private static final long SOUND_RESTART_TICKS = 8L * 20L;
    private static boolean warned;

    private ChainsawChaseFix() {}

    private static Object invoke(Object target, String name) throws ReflectiveOperationException {
        // getMethod finds only public methods, inherited ones included, and the method must take
        // no arguments.
        return target.getClass().getMethod(name).invoke(target);
    }

    private static boolean clientLevel(Object level) throws ReflectiveOperationException {
        // Reads the public boolean field f_46443_ of the level's class; serverTick returns early
        // when it is true.
        return level.getClass().getField("f_46443_").getBoolean(level);
    }

    private static boolean chasing(Object cat) throws ReflectiveOperationException {
        if (((Number) invoke(cat, "phase")).intValue() != CatEntity.CHASE) return false;
        // Boolean.TRUE.equals treats a null result as not crawling.
        if (Boolean.TRUE.equals(invoke(cat, "isCrawling"))) return false;
        if (invoke(cat, "m_5448_") == null) return false;
        return !AfterHoursEvents.knocking(cat)
            && !AfterHoursEvents.searching(cat);
    }

    /** Restarts the engine sound every {@link #SOUND_RESTART_TICKS} ticks while the cat chases a target. */
    public static void serverTick(Object cat) {
        if (cat == null) return;
        try {
            Object level = invoke(cat, "m_9236_");
            if (clientLevel(level)) return;
            // Removing the entry makes the next chase play the sound at once.
            if (!chasing(cat)) { LAST_SOUND_TICK.remove(cat); return; }
            long now = ((Number) invoke(level, "m_46467_")).longValue();
            Long last = LAST_SOUND_TICK.get(cat);
            // The sound plays when no tick is stored, the clock went backwards, or 160 ticks have
            // passed: with last 1000, now 1159 waits and 1160 plays and stores 1160.
            if (last == null || now < last || now - last >= SOUND_RESTART_TICKS) {
                SoundFix.play(cat, "chainsaw_engine", 1.3f);
                LAST_SOUND_TICK.put(cat, now);
            }
        } catch (ReflectiveOperationException | RuntimeException error) {
            if (!warned) {
                warned = true;
                System.err.println(
                    "[CatAfterHours] Chainsaw chase audio could not start: " + error);
            }
        }
    }

    private static void set(Object bone, String name, float value)
            throws ReflectiveOperationException {
        bone.getClass().getMethod(name, float.class).invoke(bone, value);
    }

    /** Restores the chainsaw's scale and poses a two-handed forward grip while hunting or searching. */
    public static void render(Object cat, Object renderer) {
        // hideSawForClimb runs before the null checks, and when it returns true nothing else is
        // posed.
        if (MovementFix.hideSawForClimb(cat, renderer)) return;
        if (cat == null || renderer == null) return;
        try {
            // Unlike chasing, posing does not require a non-null m_5448_.
            boolean hunting = ((Number) invoke(cat, "phase")).intValue() == CatEntity.CHASE
                && !Boolean.TRUE.equals(invoke(cat, "isCrawling"));
            boolean relaxed = hunting || AfterHoursEvents.searching(cat);
            // Knocking overrides both hunting and searching.
            if (AfterHoursEvents.knocking(cat)) relaxed = false;
            Object processor = invoke(renderer, "getAnimationProcessor");
            Method get = processor.getClass().getMethod("getBone", String.class);
            Object blade = get.invoke(processor, "chainsaw");
            if (blade != null && relaxed) {
                // Restore the blade's full scale.
                set(blade, "setScaleX", 1f);
                set(blade, "setScaleY", 1f);
                set(blade, "setScaleZ", 1f);
            }
            if (!relaxed) return;

            // Bring both arms forward.
            float arm = (float) Math.toRadians(70), forearm = (float) Math.toRadians(-25);
            for (String side : new String[] {"left", "right"}) {
                Object base = get.invoke(processor, side + "_arm");
                Object fore = get.invoke(processor, side + "_forearm");
                Object hand = get.invoke(processor, side + "_hand");
                // Each bone is optional: a missing one is skipped while the others are still set.
                if (base != null) {
                    set(base, "setRotX", arm);
                    set(base, "setRotY", (float) Math.toRadians(side.equals("left") ? 18 : -8));
                }
                if (fore != null) set(fore, "setRotX", forearm);
                if (hand != null) set(hand, "setRotX", 0f);
            }
        } catch (ReflectiveOperationException | RuntimeException error) {
            if (!warned) {
                warned = true;
                System.err.println(
                    "[CatAfterHours] Chainsaw render grip could not be applied: " + error);
            }
        }
    }
}
