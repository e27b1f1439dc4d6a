/*
 * Reflective helpers for guarding the Cat during hide and seek. Small accessors read and write
 * declared fields and call public no-argument methods by name. state looks up the Cat's entry in
 * AfterHoursEvents' private ENCOUNTERS map. phase and guardCat put the Cat back into a given
 * phase, clear its hunt timer and restore its target. The public entry points pass straight
 * through to HideFix, and the weak maps and Round record hold per-round data keyed by object.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Hide/seek guard; the public entry points delegate to HideFix. */
public final class HideGuard {
    /**
     * Both maps hold keys weakly, so an entry disappears once its key is otherwise unreachable;
     * the synchronized wrapper guards single calls only.
     */
    private static final Map<Object, Round> ROUNDS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, Round> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());
    private static boolean warned;
    private HideGuard() {}
    private static void log(Exception ex) {
        // Once warned is true, log stays silent, so only the first failure is printed.
        if (warned) return;
        warned = true;
        System.err.println("[AfterHours 4.1] Hide/seek clock: " + ex);
    }
    /**
     * getDeclaredField sees only fields declared on that exact class, so the helpers below find
     * nothing inherited from a superclass.
     */
    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name); f.setAccessible(true); return f;
    }
    private static int integer(Object target, String name) throws ReflectiveOperationException {
        return field(target.getClass(), name).getInt(target);
    }
    private static void integer(Object target, String name, int value) throws ReflectiveOperationException {
        field(target.getClass(), name).setInt(target, value);
    }
    private static Object object(Object target, String name) throws ReflectiveOperationException {
        return field(target.getClass(), name).get(target);
    }
    private static Object invoke(Object target, String name) throws ReflectiveOperationException {
        return target.getClass().getMethod(name).invoke(target);
    }
    private static long now(Object cat) throws ReflectiveOperationException {
        return ((Number) invoke(invoke(cat, "m_9236_"), "m_46467_")).longValue();
    }
    private static Object state(Object cat) throws ReflectiveOperationException {
        Field f = field(AfterHoursEvents.class, "ENCOUNTERS");
        return ((Map<?, ?>) f.get(null)).get(cat);
    }
    private static void phase(Object cat, int phase) throws ReflectiveOperationException {
        // Returns early when the public phase() already reports the wanted value, so the private
        // setter runs only on a change.
        if (((Number) invoke(cat, "phase")).intValue() == phase) return;
        Method m = cat.getClass().getDeclaredMethod("phase", int.class);
        m.setAccessible(true);
        m.invoke(cat, phase);
    }
    private static void guardCat(Object cat, Object state) throws ReflectiveOperationException {
        // Disable the hunt timer and re-target the player if the Cat has no target.
        field(cat.getClass(), "huntEnd").setLong(cat, -1L);
        Object player = object(state, "target");
        // Retargets only when the encounter names a player and m_5448_ gives null; an existing
        // target is kept.
        if (player != null && invoke(cat, "m_5448_") == null) {
            Class<?> living = Class.forName("net.minecraft.world.entity.LivingEntity", false,
                    cat.getClass().getClassLoader());
            cat.getClass().getMethod("m_6710_", living).invoke(cat, player);
        }
    }
    public static void before(Object cat) { HideFix.before(cat); }
    public static boolean activeState(Object encounter) { return HideFix.activeState(encounter); }
    private static final class Round {
        final Object state; long started; int mode; boolean done;
        Round(Object state, long started, int mode) { this.state = state; this.started = started; this.mode = mode; }
    }
}
