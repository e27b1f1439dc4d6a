/*
 * Places an entity beside a window near a player and holds it there. findHouse chooses, by kind,
 * between this class's own window search, HousePosition and WindowSingleFix. place scans blocks
 * around the player and scores each window side that has two clear blocks. It passes the best spot
 * to the entity's m_6034_ and records that spot as an Anchor, plus a focus point in
 * AfterHoursEvents.HOUSE_FOCUS. maintain is then called repeatedly to re-apply the anchor until
 * the phase or encounter mode changes.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class WindowPlacement {
    private static final int RADIUS = 12;
    /**
     * The four horizontal neighbours as {dx, dz}. A candidate standing spot lies on the window
     * side that a direction points to.
     */
    private static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    /**
     * Maps an entity to its current standing spot. WeakHashMap keys let unreachable entities drop
     * out.
     */
    private static final Map<Object, Anchor> ANCHORS = Collections.synchronizedMap(new WeakHashMap<>());
    private static boolean logged;

    private WindowPlacement() {
    }

    /**
     * Only the first error is printed; later ones are dropped.
     */
    private static void warn(Exception e) {
        if (!logged) {
            logged = true;
            System.err.println("[AfterHours 4.1] Window placement: " + e);
        }
    }

    /**
     * getDeclaredMethod with setAccessible reaches private methods, but only those declared on
     * that exact class.
     */
    private static Method declared(Class<?> type, String name, Class<?>... params) throws ReflectiveOperationException {
        Method method = type.getDeclaredMethod(name, params);
        method.setAccessible(true);
        return method;
    }

    private static Method pub(Class<?> type, String name, Class<?>... params) throws ReflectiveOperationException {
        return type.getMethod(name, params);
    }

    private static Object call(Object object, String name, Class<?>[] params, Object... args)
            throws ReflectiveOperationException {
        return pub(object.getClass(), name, params).invoke(object, args);
    }

    private static Object get(Object object, String name, Class<?>[] params)
            throws ReflectiveOperationException {
        return call(object, name, params);
    }

    private static double number(Object object, String method) throws ReflectiveOperationException {
        return ((Number) get(object, method, new Class<?>[0])).doubleValue();
    }

    /**
     * Used for AfterHoursEvents helpers, which need not be public.
     */
    private static Object staticCall(Class<?> type, String name, Class<?>[] params, Object... args)
            throws ReflectiveOperationException {
        return declared(type, name, params).invoke(null, args);
    }

    private static Object position(Object level, int x, int y, int z) throws ReflectiveOperationException {
        return staticCall(AfterHoursEvents.class, "pos",
                new Class<?>[] {Object.class, int.class, int.class, int.class}, level, x, y, z);
    }

    private static Object block(Object level, int x, int y, int z) throws ReflectiveOperationException {
        return staticCall(AfterHoursEvents.class, "blockAt", new Class<?>[] {Object.class, Object.class},
                level, position(level, x, y, z));
    }

    /**
     * Null is not air. If m_60795_ cannot be called, falls back to whether the state's text
     * contains "air".
     */
    private static boolean isAir(Object state) {
        if (state == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(get(state, "m_60795_", new Class<?>[0]));
        } catch (ReflectiveOperationException ignored) {
            return String.valueOf(state).toLowerCase(Locale.ROOT).contains("air");
        }
    }

    private static boolean isWindow(Object state) {
        return WindowGlassFix.isWindow(state);
    }

    private static void rawPos(Object entity, double x, double y, double z) throws ReflectiveOperationException {
        call(entity, "m_6034_", new Class<?>[] {double.class, double.class, double.class}, x, y, z);
    }

    /**
     * Passes the flag to m_20242_; a missing method is ignored.
     */
    private static void gravity(Object entity, boolean value) {
        try {
            call(entity, "m_20242_", new Class<?>[] {boolean.class}, value);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Invokes the first public AudioNetwork method named stop whose single parameter accepts the
     * entity's class. If the class or method is absent, nothing happens.
     */
    private static void stopChaseMusic(Object entity) {
        try {
            Class<?> announcer = Class.forName("com.fenteria.catinthehat.AudioNetwork", false,
                    entity.getClass().getClassLoader());
            for (Method method : announcer.getMethods()) {
                if (method.getName().equals("stop")
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isAssignableFrom(entity.getClass())) {
                    method.invoke(null, entity);
                    return;
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * A spot is clear only when both it and the block above it are air, giving two free blocks of
     * height.
     */
    private static boolean clear(Object level, int x, int y, int z) throws ReflectiveOperationException {
        return isAir(block(level, x, y, z)) && isAir(block(level, x, y + 1, z));
    }

    /**
     * Weights the standing point's distance from the player (0.92 blocks out from the window
     * centre) by 0.08. It then subtracts 0.4 times the gap between the window block's y and the
     * player's y plus 0.7.
     */
    private static double score(
            int x, int y, int z, int dx, int dz, double px, double py, double pz) {
        double px2 = x + 0.5 + dx * 0.92;
        double pz2 = z + 0.5 + dz * 0.92;
        double vertical = py + 0.7;
        double distance = Math.hypot(px2 - px, pz2 - pz);
        return distance * 0.08 - Math.abs(y - vertical) * 0.4;
    }

    /**
     * kind 1 tries place first. Next, a nonzero result from HousePosition.place is returned. Then
     * kinds 0 and 1 try place again, and finally WindowSingleFix.trySingle decides. A result of 1
     * from place means the entity was placed.
     */
    public static int findHouse(Object entity, Object player, int kind) throws Exception {
        if (kind == 1 && place(entity, player) == 1) {
            return 1;
        }
        int placed = HousePosition.place(entity, player, kind);
        if (placed != 0) {
            return placed;
        }
        if ((kind == 0 || kind == 1) && place(entity, player) == 1) {
            return 1;
        }
        return WindowSingleFix.trySingle(entity, player, kind);
    }

    public static int place(Object entity, Object player) {
        try {
            if (entity == null || player == null) {
                return 0;
            }
            Object level = get(entity, "m_9236_", new Class<?>[0]);
            double px = number(player, "m_20185_");
            double py = number(player, "m_20186_");
            double pz = number(player, "m_20189_");
            int ox = (int) Math.floor(px);
            int oy = (int) Math.floor(py);
            int oz = (int) Math.floor(pz);
            double best = -Double.MAX_VALUE;
            Anchor anchor = null;
            // Scans 17 layers, from 8 below to 8 above the player's block. Each layer is a disc of
            // radius 12, so positions with x*x+z*z over 144 are skipped.
            for (int y = -8; y <= 8; y++) {
                for (int x = -RADIUS; x <= RADIUS; x++) {
                    for (int z = -RADIUS; z <= RADIUS; z++) {
                        if (x * x + z * z > RADIUS * RADIUS) {
                            continue;
                        }
                        int wx = ox + x;
                        int wy = oy + y;
                        int wz = oz + z;
                        if (!isWindow(block(level, wx, wy, wz))) {
                            continue;
                        }
                        for (int[] direction : DIRECTIONS) {
                            // The two clear blocks must be at wy-1 and wy beside the window, so
                            // the upper one is level with the window block.
                            if (!clear(level, wx + direction[0], wy - 1, wz + direction[1])) {
                                continue;
                            }
                            double x2 = wx + 0.5 + direction[0] * 0.92;
                            double z2 = wz + 0.5 + direction[1] * 0.92;
                            // The stored y lies 0.05 below the base of the lower clear block.
                            double y2 = wy - 1.05;
                            // Example: player at (0.5, 64, 0.5) and window at (3, 64, 0) with
                            // direction +x. The standing x is 4.42, so distance 3.92 × 0.08 ≈
                            // 0.314; the height term |64 − 64.7| × 0.4 = 0.28; the score is ≈
                            // 0.034. Subtracting the window-centre distance 3 × 0.12 = 0.36 gives
                            // ≈ −0.326. Because 0.12 outweighs 0.08, nearer windows score higher
                            // overall.
                            double value = score(wx, wy, wz, direction[0], direction[1], px, py, pz)
                                    - Math.hypot(wx + 0.5 - px, wz + 0.5 - pz) * 0.12;
                            // Strict comparison keeps the first candidate on ties. best starts at
                            // -Double.MAX_VALUE, so any finite score replaces it.
                            if (value > best) {
                                best = value;
                                anchor = new Anchor(x2, y2, z2, wx + 0.5, wz + 0.5);
                            }
                        }
                    }
                }
            }
            // If no window within range has a clear side, returns 0 and leaves the entity
            // untouched.
            if (anchor == null) {
                return 0;
            }
            stopChaseMusic(entity);
            rawPos(entity, anchor.x, anchor.y, anchor.z);
            gravity(entity, true);
            ANCHORS.put(entity, anchor);
            java.lang.reflect.Field focusField = AfterHoursEvents.class.getDeclaredField("HOUSE_FOCUS");
            focusField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Object, double[]> focus = (Map<Object, double[]>) focusField.get(null);
            // The focus is the window block's centre on x and z, stored for AfterHoursEvents.
            focus.put(entity, new double[] {anchor.focusX, anchor.focusZ});
            return 1;
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
            return 0;
        }
    }

    /**
     * Does nothing for entities that place did not anchor. The anchor holds only while phase is 4
     * and the encounter mode is 1; an entity with no encounter reads as mode 0 and is released.
     */
    public static void maintain(Object entity) {
        Anchor anchor = ANCHORS.get(entity);
        if (anchor == null) {
            return;
        }
        try {
            int phase = ((Number) get(entity, "phase", new Class<?>[0])).intValue();
            java.lang.reflect.Field encountersField = AfterHoursEvents.class.getDeclaredField("ENCOUNTERS");
            encountersField.setAccessible(true);
            Object encounter = null;
            if (encountersField.get(null) instanceof Map<?, ?> encounters) {
                encounter = encounters.get(entity);
            }
            java.lang.reflect.Field modeField = encounter == null
                    ? null : encounter.getClass().getDeclaredField("mode");
            if (modeField != null) {
                modeField.setAccessible(true);
            }
            int mode = modeField == null ? 0 : modeField.getInt(encounter);
            if (phase != 4 || mode != 1) {
                ANCHORS.remove(entity);
                gravity(entity, false);
                return;
            }
            // Re-applied on every call, so any position change made between calls is overwritten.
            rawPos(entity, anchor.x, anchor.y, anchor.z);
            gravity(entity, true);
        } catch (ReflectiveOperationException | RuntimeException error) {
            // On error, the anchor is dropped and false is passed to m_20242_, just as in a normal
            // release.
            ANCHORS.remove(entity);
            gravity(entity, false);
            warn(error);
        }
    }

    /**
     * The spot place chose (x, y, z) and the window block centre recorded as its focus (focusX,
     * focusZ).
     */
    private static final class Anchor {
        final double x;
        final double y;
        final double z;
        final double focusX;
        final double focusZ;

        Anchor(double x, double y, double z, double focusX, double focusZ) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.focusX = focusX;
            this.focusZ = focusZ;
        }
    }
}
