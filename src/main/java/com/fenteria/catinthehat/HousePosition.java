package com.fenteria.catinthehat;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class HousePosition {
	private static final Map<Object, Boolean> COMPACT =
		Collections.synchronizedMap(new WeakHashMap<>());
	private static boolean warned;

	private HousePosition() {
	}

	private static void warn(Throwable exception) {
		if (!warned) {
			warned = true;
			System.err.println("[After Hours] House placement issue: " + exception);
		}
	}

	public static boolean isCompact(Object house) {
		if (house == null) {
			return false;
		}
		if (Boolean.TRUE.equals(COMPACT.get(house))) {
			return true;
		}
		try {
			int phase = ((Number) house.getClass().getMethod("phase")
				.invoke(house)).intValue();
			return phase == 4 || phase == 5;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return false;
		}
	}

	private static void refresh(Object house) {
		try {
			house.getClass().getMethod("m_6210_").invoke(house);
		} catch (ReflectiveOperationException | RuntimeException exception) {
			warn(exception);
		}
	}

	private static void mark(Object house, boolean compact) {
		boolean previous = Boolean.TRUE.equals(COMPACT.get(house));
		if (compact) {
			COMPACT.put(house, Boolean.TRUE);
		} else {
			COMPACT.remove(house);
		}
		if (previous != compact) {
			refresh(house);
		}
	}

	public static void onPhase(Object house, int phase) {
		if (house == null) {
			return;
		}
		mark(house, phase == 4 || phase == 5);
	}

	public static void sync(Object house) {
		if (house == null) {
			return;
		}
		try {
			int phase = ((Number) house.getClass().getMethod("phase")
				.invoke(house)).intValue();
			mark(house, phase == 4 || phase == 5);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	public static int place(Object house, Object castPos, int ramp) {
		if (house == null || castPos == null || ramp < 0 || ramp > 2) {
			return 0;
		}
		boolean previous = isCompact(house);
		int result;
		try {
			// Placement is searched with the compact size; it is kept only when a spot is found
			mark(house, true);
			result = ((Number) PatchHooks.class
				.getMethod("findHousePrevious", Object.class, Object.class, int.class)
				.invoke(null, house, castPos, ramp)).intValue();
		} catch (InvocationTargetException exception) {
			if (!previous) {
				mark(house, false);
			}
			warn(exception.getCause() != null ? exception.getCause() : exception);
			return 0;
		} catch (ReflectiveOperationException | RuntimeException exception) {
			if (!previous) {
				mark(house, false);
			}
			warn(exception);
			return 0;
		}
		if (result != 1 && result != 2) {
			if (!previous) {
				mark(house, false);
			}
			return 0;
		}
		return result;
	}
}
