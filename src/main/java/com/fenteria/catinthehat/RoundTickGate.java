/*
 * Throttles hide-and-seek rounds by reading each entity's encounter state from AfterHoursEvents'
 * ENCOUNTERS map through reflection. shouldAdvance lets an entity in mode 3 or 4 advance only on
 * the first call per game tick and remembers that tick in a weakly keyed map. isActive reports
 * whether such a round still has time left. After a reflective failure, which is reported once,
 * shouldAdvance answers true and isActive answers false.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Lets a cat in a hide-and-seek round advance at most once per game tick. */
public final class RoundTickGate {
    /**
     * Weakly keyed so removed entities drop out; it holds the m_46467_ value seen by the latest
     * gated call.
     */
    private static final Map<Object, Long> LAST = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, Long> SEEK_START = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, Integer> LAST_MODE = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Set on the first failure, so only one line is printed.
     */
    private static boolean warned;
    private RoundTickGate() {}

    private static Field field(Class<?> c, String n) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(n); f.setAccessible(true); return f;
    }
    /**
     * Returns null when the entity has no running encounter; the field is looked up again on each
     * call.
     */
    private static Object state(Object entity) throws ReflectiveOperationException {
        return ((Map<?, ?>) field(AfterHoursEvents.class, "ENCOUNTERS").get(null)).get(entity);
    }
    private static long gameTick(Object entity) throws ReflectiveOperationException {
        Object level = entity.getClass().getMethod("m_9236_").invoke(entity);
        return ((Number) level.getClass().getMethod("m_46467_").invoke(level)).longValue();
    }
    public static boolean shouldAdvance(Object entity) {
        try {
            Object state = state(entity); if (state == null) return true;
            int mode = field(state.getClass(), "mode").getInt(state);
            field(state.getClass(), "left").getInt(state);
            if (mode != 3 && mode != 4) return true;
            // Only the first call within a game tick may advance.
            long mine = gameTick(entity);
            // Put and compare run under the map's own lock, so two callers in the same tick cannot
            // both see a new value; calls at ticks 500, 500 and 501 return true, false and true.
            synchronized (LAST) {
                Long previous = LAST.put(entity, mine);
                return previous == null || previous != mine;
            }
        } catch (ReflectiveOperationException | RuntimeException e) { warn(e); return true; }
    }
    /** Intentionally does nothing. */
    public static void beforeEntityTick(Object entity) {
    }
    /**
     * Mode 3 or 4 with left at zero or below counts as inactive.
     */
    private static boolean active(int mode, int left) { return (mode == 3 || mode == 4) && left > 0; }
    public static boolean isActive(Object entity) {
        try { Object s = state(entity); return s != null && active(field(s.getClass(), "mode").getInt(s),
                field(s.getClass(), "left").getInt(s)); } catch (ReflectiveOperationException | RuntimeException e) { warn(e); return false; }
    }
    private static void warn(Throwable e) { if (!warned) { warned = true; System.err.println("[Cat After Hours] Hide-and-seek clock: " + e); } }
}
