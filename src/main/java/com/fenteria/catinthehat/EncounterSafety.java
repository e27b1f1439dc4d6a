/*
 * Connects encounter state, held in the private ENCOUNTERS map of AfterHoursEvents, with the Cat's
 * normal AI, using reflection throughout so the Cat is handled as a plain Object. tick looks up
 * the Cat's state and, in modes 3 and 4, clears its huntEnd timer and restores a lost target
 * before running AfterHoursEvents.controlGoal. shouldSuppressNormalGoal tells callers which modes
 * take over from the normal goals. Reflection errors are printed once and otherwise swallowed.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Reflective checks between the encounter state machines and normal mob AI.
 */
public final class EncounterSafety {
	/**
	 * Set after the first printed error so later failures stay silent.
	 */
	private static boolean logged;

	private static final Field STATES;

	static {
		// Resolved once, at class load; if ENCOUNTERS is missing, the class fails to initialise
		// and every later use throws.
		try {
			STATES = AfterHoursEvents.class.getDeclaredField("ENCOUNTERS");
			STATES.setAccessible(true);
		} catch (ReflectiveOperationException exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

	private EncounterSafety() {
	}

	private static Object state(Object cat) {
		try {
			// ENCOUNTERS is static, so the receiver is null; a Cat with no entry gives null.
			return ((Map<?, ?>) STATES.get(null)).get(cat);
		} catch (ReflectiveOperationException | RuntimeException exception) {
			log(exception);
			return null;
		}
	}

	private static int mode(Object state) throws ReflectiveOperationException {
		// Looked up again on each call, from the state's runtime class.
		Field mode = state.getClass().getDeclaredField("mode");
		mode.setAccessible(true);
		return mode.getInt(state);
	}

	private static void log(Throwable exception) {
		if (!logged) {
			logged = true;
			System.err.println("[After Hours] Encounter update error: " + exception);
		}
	}

	private static void guardLifetimeAndTarget(Object cat, Object state, int mode)
			throws ReflectiveOperationException {
		if (mode != 3 && mode != 4)
			return;
		Field huntEnd = cat.getClass().getDeclaredField("huntEnd");
		huntEnd.setAccessible(true);
		// A non-negative huntEnd is set to -1; a negative value is left alone.
		if (huntEnd.getLong(cat) >= 0L)
			huntEnd.setLong(cat, -1L);
		// When m_5448_ returns null, the state's target, if set, is passed back through m_6710_.
		// LivingEntity is loaded through the Cat's own class loader so the parameter type matches.
		if (cat.getClass().getMethod("m_5448_").invoke(cat) == null) {
			Field target = state.getClass().getDeclaredField("target");
			target.setAccessible(true);
			Object stalkTarget = target.get(state);
			if (stalkTarget != null) {
				Class<?> living = Class.forName("net.minecraft.world.entity.LivingEntity", false,
						cat.getClass().getClassLoader());
				cat.getClass().getMethod("m_6710_", living).invoke(cat, stalkTarget);
			}
		}
	}

	/**
	 * Server-side only: in modes 3 and 4 the hunt timer is disabled and the
	 * state's target is restored, then the encounter goal is run.
	 */
	public static void tick(Object cat) {
		if (cat == null) {
			return;
		}
		try {
			Object level = cat.getClass().getMethod("m_9236_").invoke(cat);

			// A true f_46443_ flag on the level returns early, before any state lookup.
			if (Boolean.TRUE.equals(level.getClass().getField("f_46443_").get(level))) {
				return;
			}

			Object state = state(cat);

			if (state != null) {
				guardLifetimeAndTarget(cat, state, mode(state));
			}

			// controlGoal runs whether or not the Cat has encounter state.
			AfterHoursEvents.controlGoal(cat);
		} catch (ReflectiveOperationException | RuntimeException exception) {
			log(exception);
		}
	}

	public static boolean shouldSuppressNormalGoal(Object cat) {
		Object state = state(cat);
		if (state == null) {
			return false;
		}
		try {
			int mode = mode(state);
			// Modes 1, 2, 3, 4, 6 and 8 suppress normal goals; any other mode, missing state or
			// error returns false.
			return mode == 1 || mode == 2 || mode == 3 || mode == 4 || mode == 6 || mode == 8;
		} catch (ReflectiveOperationException | RuntimeException exception) {
			log(exception);
			return false;
		}
	}
}
