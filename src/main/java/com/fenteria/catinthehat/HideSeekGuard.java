package com.fenteria.catinthehat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Replaces a Cat's sight check while its encounter state is in mode 4, reading that state
 * reflectively from the ENCOUNTERS map of AfterHoursEvents. invokeSight routes a one-argument
 * m_142582_ call to canSee, which calls the Cat's own m_142582_. In mode 4 it hides the target for
 * the first 60 checks, then reports sight only after 15 consecutive visible checks. Per-Cat
 * counters live in a weakly keyed synchronized map and are dropped once the Cat leaves mode 4.
 */
public final class HideSeekGuard {
	private static final Map<Object, Probe> SIGHT = Collections.synchronizedMap(new WeakHashMap<>());
	private static final Field ENCOUNTERS;

	static {
		try {
			ENCOUNTERS = AfterHoursEvents.class.getDeclaredField("ENCOUNTERS");
			ENCOUNTERS.setAccessible(true);
		} catch (ReflectiveOperationException error) {
			throw new ExceptionInInitializerError(error);
		}
	}

	private HideSeekGuard() {
	}

	/**
	 * -1 covers both missing state and any failure, and canSee treats it as not being mode 4.
	 */
	private static int mode(Object cat) {
		try {
			Object state = ((Map<?, ?>) ENCOUNTERS.get(null)).get(cat);
			if (state == null)
				return -1;
			Field mode = state.getClass().getDeclaredField("mode");
			mode.setAccessible(true);
			return mode.getInt(state);
		} catch (ReflectiveOperationException | RuntimeException error) {
			return -1;
		}
	}

	private static boolean originalSight(Object cat, Object target) {
		try {
			Class<?> entityType = Class.forName("net.minecraft.world.entity.Entity", false,
					cat.getClass().getClassLoader());
			return Boolean.TRUE.equals(cat.getClass().getMethod("m_142582_", entityType).invoke(cat, target));
		} catch (InvocationTargetException ignored) {
			return false;
		} catch (ReflectiveOperationException | RuntimeException error) {
			return false;
		}
	}

	public static boolean canSee(Object instance, Object target) {
		if (instance == null || target == null)
			return false;
		// Taken before the mode test so the streak below uses the real result.
		boolean line = originalSight(instance, target);
		if (mode(instance) != 4) {
			SIGHT.remove(instance);
			return line;
		}
		Probe probe = SIGHT.computeIfAbsent(instance, ignored -> new Probe());
		probe.searchTicks++;
		// Example: checks 1 to 60 answer false; if the target stays visible from check 61 onward,
		// check 75 is the first to answer true.
		if (probe.searchTicks <= 60) {
			probe.visibleTicks = 0;
			return false;
		}
		// Any miss resets the streak, and the cap of 100 bounds it.
		probe.visibleTicks = line ? Math.min(100, probe.visibleTicks + 1) : 0;
		return probe.visibleTicks >= 15;
	}

	public static Object invokeSight(Object instance, String method, Class<?>[] types, Object[] args) {
		if ("m_142582_".equals(method) && args != null && args.length == 1)
			return canSee(instance, args[0]);
		try {
			// Other methods are forwarded reflectively; any failure returns Boolean.FALSE whatever
			// the method's return type.
			return instance.getClass().getMethod(method, types).invoke(instance, args);
		} catch (ReflectiveOperationException | RuntimeException error) {
			return Boolean.FALSE;
		}
	}

	private static final class Probe {
		int searchTicks;
		int visibleTicks;
	}
}
