package com.fenteria.catinthehat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/** Keeps a hiding Cat from vanishing and restores its pinned target. */
public final class HideSeekPersistence {
	private static boolean logged;

	private HideSeekPersistence() {
	}

	/**
	 * Only fields declared on that exact class are found.
	 */
	private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static Object state(Object cat) throws ReflectiveOperationException {
		Object map = field(AfterHoursEvents.class, "ENCOUNTERS").get(null);
		// A non-Map value or a missing entry gives null, which is passed on to
		// HideGuard.activeState.
		return map instanceof Map<?, ?> encounters ? encounters.get(cat) : null;
	}

	private static boolean active(Object state) throws ReflectiveOperationException {
		return HideGuard.activeState(state);
	}

	public static boolean preventVanish(Object cat) {
		try {
			return active(state(cat));
		} catch (ReflectiveOperationException | RuntimeException error) {
			if (!logged) {
				logged = true;
				System.err.println("[After Hours] Hide guard: " + error);
			}
			return false;
		}
	}

	public static Object target(Object cat) {
		try {
			Object target = cat.getClass().getMethod("m_5448_").invoke(cat);
			if (target != null)
				return target;
			Object state = state(cat);
			if (!active(state))
				return null;
			Object pinned = field(state.getClass(), "target").get(state);
			if (pinned == null)
				return null;
			Class<?> living = Class
					.forName("net.minecraft.world.entity.LivingEntity", false, cat.getClass().getClassLoader());
			Method setTarget = cat.getClass().getMethod("m_6710_", living);
			setTarget.invoke(cat, pinned);
			return pinned;
		} catch (ReflectiveOperationException | RuntimeException error) {
			if (!logged) {
				logged = true;
				System.err.println("[After Hours] Hide guard: " + error);
			}
			return null;
		}
	}
}
