/*
 * Bridges cat entity code to private members of AfterHoursEvents through reflection; the static
 * block binds five private methods and two static map fields once, so a missing member stops the
 * class from loading instead of failing on each call. eligible and manualChase combine the
 * entity's encounter flags, the shared ENCOUNTERS map and StalkingSupplement's forced state to
 * decide whether a cat may act or should start a hunt. findHousePrevious scans around a target for
 * window or door blocks. It teleports the entity beside the nearest usable one, records that spot
 * in HOUSE_FOCUS, and falls back to findHouseOriginal, while findHouse hands the search to
 * WindowPlacement.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PatchHooks {

    private PatchHooks() {}

    private static final Class<?> EVENTS = AfterHoursEvents.class;
    private static final Method OLD_HOUSE;
    private static final Method POS;
    private static final Method BLOCK;
    private static final Method TELEPORT;
    private static final Method FACE;
    private static final Field FOCUS;
    private static final Field ENCOUNTERS;

    static {
        try {
            OLD_HOUSE = privateMethod("findHouseOriginal", Object.class, Object.class, int.class);
            POS = privateMethod("pos", Object.class, int.class, int.class, int.class);
            BLOCK = privateMethod("blockAt", Object.class, Object.class);
            TELEPORT = privateMethod("teleport", Object.class, double.class, double.class, double.class);
            FACE = privateMethod("faceWindow", Object.class, double.class, double.class);
            FOCUS = EVENTS.getDeclaredField("HOUSE_FOCUS"); FOCUS.setAccessible(true);
            ENCOUNTERS = EVENTS.getDeclaredField("ENCOUNTERS"); ENCOUNTERS.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            // Wrapping the failure makes the first use of PatchHooks throw, so no hook ever runs
            // with an unbound handle.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Searches AfterHoursEvents only, with exact parameter types; the handles are later invoked
     * with a null receiver, which works only for static methods.
     */
    private static Method privateMethod(String name, Class<?>... types) throws ReflectiveOperationException {
        Method method = EVENTS.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method;
    }

    /**
     * getMethod finds only public no-argument methods, inherited ones included, and any failure
     * propagates to the caller.
     */
    private static Object call(Object o, String name) throws Exception {
        return o.getClass().getMethod(name).invoke(o);
    }

    private static double coord(Object e, String name) throws Exception {
        return ((Number) call(e, name)).doubleValue();
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> encounters() throws Exception {
        return (Map<Object, Object>) ENCOUNTERS.get(null);
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, double[]> focus() throws Exception {
        return (Map<Object, double[]>) FOCUS.get(null);
    }

    /**
     * Returns false when the f_46443_ field of the object from m_9236_ is TRUE, true for natural
     * encounters, and otherwise depends on ENCOUNTERS; any reflective or cast failure counts as
     * not eligible instead of escaping into the tick.
     */
    public static boolean eligible(Object entity) {
        try {
            Object level = call(entity, "m_9236_");
            if (Boolean.TRUE.equals(level.getClass().getField("f_46443_").get(level))) return false;
            if (Boolean.TRUE.equals(call(entity, "isNaturalEncounter"))) return true;
            // Otherwise only cats with a running encounter qualify.
            return encounters().containsKey(entity);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Starts a hunt only when no other driver owns the cat: it must not be a natural encounter,
     * must not be in ENCOUNTERS or forced by StalkingSupplement, must be below REVEAL and must
     * have a non-null m_5448_ target. Failures are swallowed and leave the cat unchanged.
     */
    public static void manualChase(Object entity) {
        try {
            if (Boolean.TRUE.equals(call(entity, "isNaturalEncounter"))) return;
            if (encounters().containsKey(entity) || StalkingSupplement.isForced(entity)) return;
            if (((Number) call(entity, "phase")).intValue() >= CatEntity.REVEAL) return;
            Object target = call(entity, "m_5448_");
            if (target == null) return;
            // LivingEntity is resolved through the entity's own loader without initialising it,
            // because getMethod needs the exact parameter type of beginHunt.
            Class living = Class.forName("net.minecraft.world.entity.LivingEntity", false,
                    entity.getClass().getClassLoader());
            entity.getClass().getMethod("beginHunt", living).invoke(entity, target);
        } catch (Exception ignored) {
        }
    }

    /**
     * Matches on the lowercased simple class name of the blockAt result: kind 1 accepts glass or
     * window, and every other kind accepts door but not trap.
     */
    private static boolean isHouseBlock(Object level, int x, int y, int z, int kind)
            throws Exception {
        Object blockPos = POS.invoke(null, level, x, y, z);
        String name = BLOCK.invoke(null, level, blockPos).getClass().getSimpleName()
                .toLowerCase(Locale.ROOT);
        return kind == 1 ? name.contains("glass") || name.contains("window")
                : name.contains("door") && !name.contains("trap");
    }

    private static boolean tryTeleport(Object entity, double x, double y, double z)
            throws Exception {
        return Boolean.TRUE.equals(TELEPORT.invoke(null, entity, x, y, z));
    }

    public static int findHousePrevious(Object entity, Object target, int kind)
            throws Exception {
        Object level = call(entity, "m_9236_");
        double tx = coord(target, "m_20185_"), ty = coord(target, "m_20186_"),
               tz = coord(target, "m_20189_");
        int cx = (int) Math.floor(tx), cy = (int) Math.floor(ty), cz = (int) Math.floor(tz);
        List<int[]> blocks = new ArrayList<>();
        // Scans a horizontal disc of radius 14 (dx²+dz² at most 196, so the corner 14,14 with 392
        // is skipped), from 3 below to 5 above the target's block.
        for (int dx = -14; dx <= 14; dx++) for (int dz = -14; dz <= 14; dz++) {
            int d2 = dx * dx + dz * dz;
            if (d2 > 196) continue;
            for (int dy = -3; dy <= 5; dy++) {
                int x = cx + dx, y = cy + dy, z = cz + dz;
                // Kind 0 tests window and door at each position, so one position can be recorded
                // twice with different kinds.
                int[] kinds = kind == 0 ? new int[]{1, 2} : new int[]{kind};
                for (int blockKind : kinds)
                    if (isHouseBlock(level, x, y, z, blockKind))
                        blocks.add(new int[]{x, y, z, blockKind, d2});
            }
        }
        // List.sort is stable, so equal horizontal distances keep scan order, and the vertical
        // offset never affects ranking.
        blocks.sort(Comparator.comparingInt(a -> a[4]));

        // At most 140 candidates get teleport attempts, bounding the work at 140 × 4 × 6 × 6
        // tries.
        int limit = Math.min(blocks.size(), 140);
        for (int i = 0; i < limit; i++) {
            int[] value = blocks.get(i);
            double fx = value[0] + 0.5, fz = value[2] + 0.5;
            double tdx = fx - tx, tdz = fz - tz;
            double[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            // Sorts sides by descending dot product with the target-to-block vector, so the far
            // side comes first: for a block 3 east, (1,0) scores 3, the north and south sides
            // score 0, and (-1,0) scores -3.
            Arrays.sort(dirs, (a, b) -> Double.compare(
                    b[0] * tdx + b[1] * tdz, a[0] * tdx + a[1] * tdz));

            for (double[] dir : dirs) for (double side : new double[]{1.05, 1.25, 1.55, 2.0, 2.6, 3.3}) {
                double x = fx + dir[0] * side, z = fz + dir[1] * side;
                for (double y : new double[]{value[1] - 1, value[1] - 2, Math.floor(ty),
                        value[1] - 3, Math.floor(ty) - 1, Math.floor(ty) + 1}) {
                    // Skips spots within 0.55 of the target on both axes, so the entity is not
                    // placed onto it.
                    if (Math.abs(x - tx) < 0.55 && Math.abs(z - tz) < 0.55) continue;
                    if (tryTeleport(entity, x, y, z)) {
                        // The focus is recorded before facing, and the returned matched kind tells
                        // a kind 0 caller whether a window or a door was used.
                        focus().put(entity, new double[]{fx, fz});
                        FACE.invoke(null, entity, fx, fz);
                        return value[3];
                    }
                }
            }
        }
        // Reached when no candidate accepted a teleport, including when the scan found nothing.
        return ((Number) OLD_HOUSE.invoke(null, entity, target, kind)).intValue();
    }

    public static int findHouse(Object entity, Object target, int kind) throws Exception {
        // Delegates to the WindowPlacement implementation.
        return WindowPlacement.findHouse(entity, target, kind);
    }
}
