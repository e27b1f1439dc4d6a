/*
 * Tracks which cats use a compact size and tries house placement at that size. COMPACT holds the
 * cats marked compact, and isCompact also counts phase 4 or 5 as compact. mark calls m_6210_ on
 * the cat only when its stored flag flips. place marks the cat compact while
 * PatchHooks.findHousePrevious searches.
 */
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

	public static boolean isCompact(Object cat) {
		if (cat == null) {
			return false;
		}
		if (Boolean.TRUE.equals(COMPACT.get(cat))) {
			return true;
		}
		try {
			int phase = ((Number) cat.getClass().getMethod("phase")
				.invoke(cat)).intValue();
			return phase == 4 || phase == 5;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return false;
		}
	}

	private static void refresh(Object cat) {
		try {
			cat.getClass().getMethod("m_6210_").invoke(cat);
		} catch (ReflectiveOperationException | RuntimeException exception) {
			warn(exception);
		}
	}

	private static void mark(Object cat, boolean compact) {
		boolean previous = Boolean.TRUE.equals(COMPACT.get(cat));
		if (compact) {
			COMPACT.put(cat, Boolean.TRUE);
		} else {
			COMPACT.remove(cat);
		}
		// Refreshing only on a change avoids calling m_6210_ on each sync while the phase stays
		// the same.
		if (previous != compact) {
			refresh(cat);
		}
	}

	public static void onPhase(Object cat, int phase) {
		if (cat == null) {
			return;
		}
		mark(cat, phase == 4 || phase == 5);
	}

	public static void sync(Object cat) {
		if (cat == null) {
			return;
		}
		try {
			int phase = ((Number) cat.getClass().getMethod("phase")
				.invoke(cat)).intValue();
			mark(cat, phase == 4 || phase == 5);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	/**
	 * kind must be 0 to 2. Returns the search result only when it is 1 or 2, and returns 0 for any
	 * other result, an invalid argument or a failure.
	 */
	public static int place(Object cat, Object player, int kind) {
		if (cat == null || player == null || kind < 0 || kind > 2) {
			return 0;
		}
		boolean previous = isCompact(cat);
		int result;
		try {
			// Placement is searched with the compact size; it is kept only when a spot is found
			mark(cat, true);
			result = ((Number) PatchHooks.class
				.getMethod("findHousePrevious", Object.class, Object.class, int.class)
				.invoke(null, cat, player, kind)).intValue();
		} catch (InvocationTargetException exception) {
			// The compact mark is undone only when the cat was not compact before, so a cat that
			// was already compact keeps its flag.
			if (!previous) {
				mark(cat, false);
			}
			// Logs the exception thrown inside the search rather than its reflective wrapper.
			warn(exception.getCause() != null ? exception.getCause() : exception);
			return 0;
		} catch (ReflectiveOperationException | RuntimeException exception) {
			if (!previous) {
				mark(cat, false);
			}
			warn(exception);
			return 0;
		}
		if (result != 1 && result != 2) {
			if (!previous) {
				mark(cat, false);
			}
			return 0;
		}
		return result;
	}
}
