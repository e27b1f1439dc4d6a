/*
 * Throttles window and door knocks per entity. When a knock plays, it stops the entity's
 * AudioNetwork audio and the ambient music of nearby players before handing the sound to SoundFix.
 * Every other sound id goes straight to SoundFix unchanged.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class KnockAudioFix {
	private static final Map<Object, Long> LAST_WINDOW =
		Collections.synchronizedMap(new WeakHashMap<>());
	private static final Map<Object, Long> LAST_DOOR =
		Collections.synchronizedMap(new WeakHashMap<>());
	private static boolean warned;

	private KnockAudioFix() {
	}

	public static void play(Object entity, String id, float volume) {
		if (entity == null || id == null) {
			return;
		}
		if (!"window_knock".equals(id) && !"door_knock".equals(id)) {
			SoundFix.play(entity, id, volume);
			return;
		}
		try {
			Object level = entity.getClass().getMethod("m_9236_").invoke(entity);
			long tick = ((Number) level.getClass().getMethod("m_46467_").invoke(level)).longValue();
			Map<Object, Long> source = "window_knock".equals(id) ? LAST_WINDOW : LAST_DOOR;
			Long last = source.get(entity);
			// The gap is counted in ticks of m_46467_. A window knock at tick 1100 after one at
			// 1000 is dropped, since 100 < 124, and door knocks need 110 ticks. A tick below the
			// stored one is let through, and the time is stored only when a knock plays.
			long interval = "window_knock".equals(id) ? 124L : 110L;
			if (last != null && tick >= last && tick - last < interval) {
				return;
			}
			source.put(entity, tick);

			ClassLoader loader = entity.getClass().getClassLoader();
			Class<?> audioClass = Class.forName("com.fenteria.catinthehat.AudioNetwork", false, loader);
			try {
				// A missing stop method for this entity's class is ignored, so the knock still
				// plays.
				audioClass.getMethod("stop", entity.getClass()).invoke(null, entity);
			} catch (ReflectiveOperationException ignored) {
			}
			Class<?> playerClass = Class.forName("net.minecraft.server.level.ServerPlayer", false, loader);
			Method stopListener = audioClass.getMethod("stopAmbient", playerClass);
			Object players = level.getClass().getMethod("m_6907_").invoke(level);
			if (players instanceof Iterable<?>) {
				double x = ((Number) entity.getClass().getMethod("m_20185_").invoke(entity)).doubleValue();
				double z = ((Number) entity.getClass().getMethod("m_20189_").invoke(entity)).doubleValue();
				// Silence ambient music for players within 48 blocks horizontally
				for (Object player : (Iterable<?>) players) {
					double px = ((Number) player.getClass().getMethod("m_20185_").invoke(player)).doubleValue();
					double pz = ((Number) player.getClass().getMethod("m_20189_").invoke(player)).doubleValue();
					if ((px - x) * (px - x) + (pz - z) * (pz - z) < 48D * 48D) {
						stopListener.invoke(null, player);
					}
				}
			}
		} catch (ReflectiveOperationException | RuntimeException exception) {
			if (!warned) {
				warned = true;
				System.err.println("[Cat After Hours] Knock soundtrack isolation: " + exception);
			}
		}
		// Runs even after a failure above, with the volume raised to at least 0.85; only the
		// throttle return skips it.
		SoundFix.play(entity, id, Math.max(0.85F, volume));
	}
}
