/*
 * Finds a window block near a player and places a cat on a free spot just outside it. trySingle
 * scans a disc of radius 24 blocks around the player's block, from 4 below to 6 above, and keeps
 * every block that WindowGlassFix.isWindow accepts, ranked by closeness. For each of the 40 best
 * windows it tries four sides, four distances and four heights, asking the cat's own move method
 * whether the spot works. The first success stores the window centre in the HOUSE_FOCUS map of
 * AfterHoursEvents, turns the cat toward the window and returns 1. Every other path returns 0, and
 * reflection errors are printed once through warn.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class WindowSingleFix {
    /**
     * Horizontal scan radius in blocks; cells whose squared offset is above 576 are skipped.
     */
    private static final int RADIUS = 24;
    /**
     * Only the 40 best-scored windows are tried, which bounds the number of move attempts.
     */
    private static final int MAX_WINDOWS = 40;

    private WindowSingleFix() {}

    /**
     * Unit x/z steps to the four horizontal sides of a window.
     */
    private static final int[][] SIDES = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
    /**
     * Distances from the window centre along a side, tried nearest first.
     */
    private static final double[] OFFSETS = {1.15, 1.45, 1.85, 2.35};
    /**
     * Vertical offsets from the window's own y, tried in this order: one below, two below, level,
     * three below.
     */
    private static final int[] HEIGHTS = {-1, -2, 0, -3};
    /**
     * Static, so warn prints only the first failure for the whole run.
     */
    private static boolean logged;

    private static void warn(Throwable e) {
        if (!logged) {
            logged = true;
            System.err.println("[After Hours] Single-window fallback: " + e);
        }
    }

    private static Method eventMethod(String name, Class<?>... types)
            throws ReflectiveOperationException {
        Method m = AfterHoursEvents.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m;
    }

    /**
     * Calls a public no-argument getter by name and widens its numeric result to double.
     */
    private static double coord(Object entity, String name)
            throws ReflectiveOperationException {
        return ((Number) entity.getClass().getMethod(name).invoke(entity)).doubleValue();
    }

    private static boolean windowBlock(Object state) {
        return WindowGlassFix.isWindow(state);
    }

    private static final class Candidate {
        final int x;
        final int y;
        final int z;
        final double score;

        Candidate(int x, int y, int z, double score) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.score = score;
        }
    }

    /**
     * Only kind 1 is handled; any other kind or a null argument returns 0 at once.
     */
    public static int trySingle(Object cat, Object player, int kind) {
        if (kind != 1 || cat == null || player == null) {
            return 0;
        }
        // Read before any change, so that a failed attempt restores phase 0 only when the cat was
        // not already compact.
        boolean compactBefore = HousePosition.isCompact(cat);
        try {
            Object level = cat.getClass().getMethod("m_9236_").invoke(cat);
            double px = coord(player, "m_20185_");
            double py = coord(player, "m_20186_");
            double pz = coord(player, "m_20189_");
            // floor rather than a cast keeps negative coordinates in their own block, e.g. -0.3
            // becomes -1, not 0.
            int cx = (int) Math.floor(px);
            int cy = (int) Math.floor(py);
            int cz = (int) Math.floor(pz);

            Method pos = eventMethod("pos", Object.class, int.class, int.class, int.class);
            Method blockAt = eventMethod("blockAt", Object.class, Object.class);
            Method faceWindow = eventMethod("faceWindow", Object.class, double.class, double.class);
            Method moveTo = cat.getClass().getMethod("m_20984_", double.class, double.class, double.class, boolean.class);
            Field focusField = AfterHoursEvents.class.getDeclaredField("HOUSE_FOCUS");
            focusField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Object, double[]> focus = (Map<Object, double[]>) focusField.get(null);
            List<Candidate> out = new ArrayList<>();
            for (int ox = -RADIUS; ox <= RADIUS; ox++) {
                for (int oz = -RADIUS; oz <= RADIUS; oz++) {
                    int d2 = ox * ox + oz * oz;
                    // Keeps the scan round: ox=20, oz=15 gives 625, which is above 576 and is
                    // skipped.
                    if (d2 > RADIUS * RADIUS) {
                        continue;
                    }
                    for (int oy = -4; oy <= 6; oy++) {
                        int x = cx + ox;
                        int y = cy + oy;
                        int z = cz + oz;
                        Object state = blockAt.invoke(null, level, pos.invoke(null, level, x, y, z));
                        if (windowBlock(state)) {
                            // Height counts half, e.g. ox=3, oz=4, oy=2 scores 25 + 4*0.5 = 27.
                            out.add(new Candidate(x, y, z, d2 + oy * oy * 0.5));
                        }
                    }
                }
            }
            out.sort(Comparator.comparingDouble(c -> c.score));
            if (out.isEmpty()) {
                return 0;
            }

            // Phase 4 is set before the attempts and stays in place when one succeeds.
            HousePosition.onPhase(cat, 4);
            int limit = Math.min(MAX_WINDOWS, out.size());
            for (int candidate = 0; candidate < limit; candidate++) {
                Candidate c = out.get(candidate);
                double wx = c.x + 0.5;
                double wz = c.z + 0.5;
                // Cloned so that sorting does not reorder the shared SIDES array.
                int[][] order = SIDES.clone();
                // Try the sides facing away from the player first
                Arrays.sort(order, (a, b) -> Double.compare(
                        b[0] * (wx - px) + b[1] * (wz - pz),
                        a[0] * (wx - px) + a[1] * (wz - pz)));
                for (int[] side : order) {
                    for (double offset : OFFSETS) {
                        double tx = wx + side[0] * offset;
                        double tz = wz + side[1] * offset;
                        // Skips spots within 1.5 blocks of the player, since 2.25 is 1.5 squared.
                        if ((tx - px) * (tx - px) + (tz - pz) * (tz - pz) < 2.25) {
                            continue;
                        }
                        for (int yy : HEIGHTS) {
                            double ty = c.y + yy;
                            // Only an exact Boolean.TRUE counts as placed; false or null moves on
                            // to the next height.
                            if (Boolean.TRUE.equals(moveTo.invoke(cat, tx, ty, tz, false))) {
                                focus.put(cat, new double[]{wx, wz});
                                faceWindow.invoke(null, cat, wx, wz);
                                return 1;
                            }
                        }
                    }
                }
            }
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the invoked method so that the log shows the
            // real cause.
            warn(e.getCause() == null ? e : e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn(e);
        }
        // Also reached after an exception, so a partly done attempt still gives up phase 4.
        if (!compactBefore) {
            HousePosition.onPhase(cat, 0);
        }
        return 0;
    }
}
