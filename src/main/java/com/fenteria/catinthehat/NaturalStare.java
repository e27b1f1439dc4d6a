/*
 * Decides, per level, whether a natural encounter is converted into the stare challenge (mode 8).
 * startIfSelected keeps a Window for each level object in SCHEDULE. A level stays closed until
 * FIRST_DELAY ticks after it is first seen. After that, each distinct mob asking counts as an
 * eligible encounter, and a conversion happens on a lucky roll or once three have been counted.
 * After a successful teleport, the encounter state and mob phase are rewritten and the window is
 * pushed back by a randomized delay.
 */
package com.fenteria.catinthehat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Occasionally turns a natural encounter into the stare challenge, limited by a
 * per-level cooldown. Non-natural encounters are unchanged.
 */
public final class NaturalStare {
    private static final Map<Object, Window> SCHEDULE = new WeakHashMap<>();
    private static final Random RANDOM = new Random();
    private static boolean loggedFailure;

    private static final int MIN_ENCOUNTERS_BEFORE_PITY = 3;
    private static final long FIRST_DELAY = 7200L;
    /**
     * Repeat gap: 13200 ticks plus 0 to 8400 more, chosen inclusively by nextInt(8401).
     */
    private static final long MIN_REPEAT_DELAY = 11L * 60L * 20L;
    private static final long VARIABLE_REPEAT_DELAY = 7L * 60L * 20L;

    private NaturalStare() {}

    private static Object call(Object object, String name) throws Exception {
        return object.getClass().getMethod(name).invoke(object);
    }

    private static Field field(Object object, String name)
            throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Switches the encounter to a stare challenge when selected; returns whether it did. */
    public static boolean startIfSelected(Object mob, Object player, Object state, double roll) {
        if (mob == null || player == null || state == null) {
            return false;
        }
        try {
            if (!Boolean.TRUE.equals(call(mob, "isNaturalEncounter"))) {
                return false;
            }

            Object level = call(mob, "m_9236_");
            long now = ((Number) call(level, "m_46467_")).longValue();
            Window window;

            // One schedule per level; a clock that went backwards starts a fresh one.
            synchronized (SCHEDULE) {
                window = SCHEDULE.get(level);
                // A fresh window after a clock rewind also resets the pity count and restarts the
                // first delay.
                if (window == null || now < window.lastSeen) {
                    window = new Window(now + FIRST_DELAY);
                    SCHEDULE.put(level, window);
                }
                window.lastSeen = now;
                if (now < window.nextAllowed) {
                    return false;
                }

                // A mob is counted only when it differs from the last one counted, so repeated
                // calls for the same mob add one encounter. The WeakReference does not keep the
                // mob reachable.
                if (window.attemptedFor == null || window.attemptedFor.get() != mob) {
                    window.eligibleEncounters++;
                    window.attemptedFor = new WeakReference<>(mob);
                }
                // Rolls in [0.60, 0.84) select immediately; otherwise the third counted encounter
                // forces selection.
                boolean guaranteed = roll >= 0.60 && roll < 0.84;
                boolean pity = window.eligibleEncounters >= MIN_ENCOUNTERS_BEFORE_PITY;
                if (!guaranteed && !pity) {
                    return false;
                }
            }

            Method near = Class.forName("com.fenteria.catinthehat.AfterHoursEvents", true,
                    mob.getClass().getClassLoader()).getDeclaredMethod(
                    "teleportNear", Object.class, Object.class, double.class);
            near.setAccessible(true);
            // If teleportNear does not return TRUE, nothing is changed and the count is kept for
            // the next try.
            if (!Boolean.TRUE.equals(near.invoke(null, mob, player, 8.0))) {
                return false;
            }

            // Switch the encounter to stare mode against this player.
            field(state, "target").set(state, player);
            field(state, "mode").setInt(state, 8);
            field(state, "left").setInt(state, 120);
            Method phase = mob.getClass().getDeclaredMethod("phase", int.class);
            phase.setAccessible(true);
            phase.invoke(mob, 6);

            synchronized (SCHEDULE) {
                window.eligibleEncounters = 0;
                // Example: a success at tick 10000 sets the next allowed tick between 23200 and
                // 31600.
                window.nextAllowed = now + MIN_REPEAT_DELAY + RANDOM.nextInt((int) VARIABLE_REPEAT_DELAY + 1);
            }
            return true;
        } catch (Exception e) {
            if (!loggedFailure) {
                loggedFailure = true;
                System.err.println("[Cat After Hours] Natural Stare scheduling failed; standard encounter continues: " + e);
            }
            return false;
        }
    }

    private static final class Window {
        long nextAllowed;
        long lastSeen;
        WeakReference<Object> attemptedFor;
        int eligibleEncounters;

        Window(long nextAllowed) {
            this.nextAllowed = nextAllowed;
        }
    }
}
