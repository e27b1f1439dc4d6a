/*
 * Reflective helpers for the cat's movement animation. isMoving decides walking from the input or
 * from the change in position. climbing gates both the looped climb animation set on a GeckoLib
 * controller and the hiding of the chainsaw bone. Each public method returns false or null on
 * failure and prints only the first error.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Field;

public final class MovementFix {
	private static Object climbAnimation;
	private static boolean warned;
	private MovementFix() {}

	private static void warn(Throwable exception) {
		if (!warned) {
			warned = true;
			System.err.println("[Cat After Hours] Movement animation fallback: " + exception);
		}
	}

	private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
		Class<?> item = type;
		while (item != null) {
			try {
				Field field = item.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException ignored) {
				item = item.getSuperclass();
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Takes the horizontal distance between m_20185_/m_20189_ and the fields f_19854_/f_19856_.
	 * For example, changes of 0.003 and 0.004 give 0.005, which is below the 0.006 threshold in
	 * isMoving.
	 */
	private static double displacement(Object cat) throws ReflectiveOperationException {
		Class<?> type = cat.getClass();
		double changeX = ((Number) type.getMethod("m_20185_").invoke(cat)).doubleValue()
			- field(type, "f_19854_").getDouble(cat);
		double changeZ = ((Number) type.getMethod("m_20189_").invoke(cat)).doubleValue()
			- field(type, "f_19856_").getDouble(cat);
		return Math.hypot(changeX, changeZ);
	}

	public static boolean isMoving(Object cat, Object input) {
		try {
			return Boolean.TRUE.equals(input.getClass().getMethod("isMoving").invoke(input))
				|| displacement(cat) > 0.006;
		} catch (ReflectiveOperationException | RuntimeException exception) {
			warn(exception);
			return false;
		}
	}

	/**
	 * Climbing needs the cat not crawling, its phase at least CatEntity.REVEAL, f_19862_ true,
	 * m_20096_ false, and the f_82480_ field of the m_20184_ result above 0.025.
	 */
	private static boolean climbing(Object cat) throws ReflectiveOperationException {
		Class<?> type = cat.getClass();
		if (Boolean.TRUE.equals(type.getMethod("isCrawling").invoke(cat))
			|| ((Number) type.getMethod("phase").invoke(cat)).intValue() < CatEntity.REVEAL
			|| !field(type, "f_19862_").getBoolean(cat)
			|| Boolean.TRUE.equals(type.getMethod("m_20096_").invoke(cat))) {
			return false;
		}
		Object delta = type.getMethod("m_20184_").invoke(cat);
		return field(delta.getClass(), "f_82480_").getDouble(delta) > 0.025;
	}

	public static Object climb(Object cat, Object controllerSource) {
		try {
			if (!climbing(cat)) {
				return null;
			}
			// The RawAnimation is built once and then shared by every later call.
			if (climbAnimation == null) {
				Class<?> raw = Class.forName("software.bernie.geckolib.core.animation.RawAnimation",
					false, controllerSource.getClass().getClassLoader());
				Object builder = raw.getMethod("begin").invoke(null);
				climbAnimation = raw.getMethod("thenLoop", String.class)
					.invoke(builder, "animation.cat.climb");
			}
			Class<?> raw = Class.forName("software.bernie.geckolib.core.animation.RawAnimation",
				false, controllerSource.getClass().getClassLoader());
			// Returns whatever setAndContinue returns; null means the cat is not climbing or a
			// call failed.
			return controllerSource.getClass().getMethod("setAndContinue", raw)
				.invoke(controllerSource, climbAnimation);
		} catch (ReflectiveOperationException | RuntimeException exception) {
			warn(exception);
			return null;
		}
	}

	/**
	 * Sets the chainsaw bone's scale to zero on all three axes while the cat climbs. Returns true
	 * whenever the cat is climbing, even if the bone is absent.
	 */
	public static boolean hideSawForClimb(Object cat, Object renderer) {
		try {
			if (!climbing(cat)) {
				return false;
			}
			Object processor = renderer.getClass().getMethod("getAnimationProcessor").invoke(renderer);
			Object bone = processor.getClass().getMethod("getBone", String.class)
				.invoke(processor, "chainsaw");
			if (bone != null) {
				for (String method : new String[] {"setScaleX", "setScaleY", "setScaleZ"}) {
					bone.getClass().getMethod(method, float.class).invoke(bone, 0F);
				}
			}
			return true;
		} catch (ReflectiveOperationException | RuntimeException exception) {
			warn(exception);
			return false;
		}
	}
}
