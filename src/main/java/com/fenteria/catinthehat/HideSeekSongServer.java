/*
 * Plays a song cue for each cat during hide-and-seek encounters. tick reads the cat's encounter
 * from the static ENCOUNTERS map of AfterHoursEvents and decides whether a song should play. It
 * then sends START or STOP cues through AudioNetwork by reflection. Started songs are kept in
 * ACTIVE so that a later tick, or onRemoved, can send the matching STOP to the same listener.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class HideSeekSongServer {
	private static final int HIDE = 3;
	private static final int SEEK = 4;
	private static final int FOUND_CHASE = 5;
	public static final int START = 6;
	public static final int STOP = 7;
	/**
	 * Holds at most one Song per cat. The weak keys let an entry vanish once the cat is
	 * unreachable, and in that case no STOP cue is sent.
	 */
	private static final Map<Object, Song> ACTIVE = Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * Resolved once at class load. If the lookup fails, class initialization throws
	 * ExceptionInInitializerError, so the class cannot be used at all.
	 */
	private static final Field ENCOUNTERS;
	private static boolean warned;

	static {
		try {
			ENCOUNTERS = Class.forName("com.fenteria.catinthehat.AfterHoursEvents").getDeclaredField("ENCOUNTERS");
			ENCOUNTERS.setAccessible(true);
		} catch (ReflectiveOperationException exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

	private HideSeekSongServer() {
	}

	/**
	 * Records what a started song was bound to. tick compares encounter and listener by identity
	 * to decide whether the song still matches.
	 */
	private static final class Song {
		final Object encounter;
		final Object listener;
		final UUID catId;
		Song(Object encounter, Object listener, UUID catId) {
			this.encounter = encounter;
			this.listener = listener;
			this.catId = catId;
		}
	}

	/**
	 * Walks from the runtime class up through each superclass, so inherited private fields are
	 * found too.
	 */
	private static Field field(Object target, String name) throws ReflectiveOperationException {
		Class<?> type = target.getClass();
		while (type != null) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException ignored) {
				type = type.getSuperclass();
			}
		}
		throw new NoSuchFieldException(name);
	}
	private static Object call(Object target, String method) throws ReflectiveOperationException {
		return target.getClass().getMethod(method).invoke(target);
	}
	@SuppressWarnings("unchecked")
	private static Map<Object, Object> encounters() throws ReflectiveOperationException {
		return (Map<Object, Object>) ENCOUNTERS.get(null);
	}
	/**
	 * Sends nothing when player is not a ServerPlayer. START carries 7200 and 0.75F as the Cue's
	 * third and fourth arguments; every other cue carries 0 and 0F.
	 */
	private static void emit(Object player, UUID catId, int cue) throws ReflectiveOperationException {
		ClassLoader loader = HideSeekSongServer.class.getClassLoader();
		Class<?> playerClass = Class.forName("net.minecraft.server.level.ServerPlayer", false, loader);
		if (!playerClass.isInstance(player)) {
			return;
		}
		Class<?> cueClass = Class.forName("com.fenteria.catinthehat.AudioNetwork$Cue", false, loader);
		Object payload = cueClass
			.getConstructor(int.class, UUID.class, int.class, float.class)
			.newInstance(cue, catId, cue == START ? 7200 : 0, cue == START ? 0.75F : 0.0F);
		Class.forName("com.fenteria.catinthehat.AudioNetwork", false, loader)
			.getMethod("send", playerClass, cueClass)
			.invoke(null, player, payload);
	}
	private static void stop(Song song) throws ReflectiveOperationException {
		if (song != null) {
			emit(song.listener, song.catId, STOP);
		}
	}
	/**
	 * Only the first failure is printed, with its stack trace; later failures are dropped.
	 */
	private static void report(Exception exception) {
		if (!warned) {
			warned = true;
			System.err.println("[After Hours 4.1.4] Hide-and-seek music error: " + exception);
			exception.printStackTrace();
		}
	}

	public static void tick(Object cat) {
		if (cat == null) {
			return;
		}
		try {
			Object level = call(cat, "m_9236_");
			if (field(level, "f_46443_").getBoolean(level)) {
				return;
			}
			Object encounter = encounters().get(cat);
			Song active = ACTIVE.get(cat);
			if (encounter == null && active == null) {
				return;
			}
			// With no encounter, mode is -1, which matches no cue mode. desired is then false, so
			// any active song is stopped below.
			int mode = encounter == null ? -1 : field(encounter, "mode").getInt(encounter);
			Object listener = encounter == null ? null : field(encounter, "target").get(encounter);
			boolean listenerLive = listener != null && Boolean.TRUE.equals(call(listener, "m_6084_"));
			boolean catLive = Boolean.TRUE.equals(call(cat, "m_6084_"));
			UUID catId = (UUID) call(cat, "m_20148_");
			// A chase only keeps a song that was already started for this same encounter and listener
			boolean desired = catLive && listenerLive && (
				mode == HIDE
				|| mode == SEEK
				|| mode == FOUND_CHASE && active != null && active.encounter == encounter && active.listener == listener
			);
			// A song bound to a different encounter or listener is stopped first, so its old
			// listener gets a STOP before any new START.
			if (!desired || active != null && (active.encounter != encounter || active.listener != listener)) {
				if (active != null) {
					ACTIVE.remove(cat);
					stop(active);
					active = null;
				}
			}
			if (!desired || active != null) {
				return;
			}
			Class<?> playerClass = Class.forName("net.minecraft.server.level.ServerPlayer", false, cat.getClass().getClassLoader());
			if (!playerClass.isInstance(listener)) {
				return;
			}
			Song song = new Song(encounter, listener, catId);
			Class.forName("com.fenteria.catinthehat.AudioNetwork", false, cat.getClass().getClassLoader())
				.getMethod("stopAmbient", playerClass)
				.invoke(null, listener);
			// The song is recorded only after START is sent. If sending throws, ACTIVE stays empty
			// for this cat and the next tick tries again.
			emit(listener, catId, START);
			ACTIVE.put(cat, song);
		} catch (ReflectiveOperationException | RuntimeException exception) {
			report(exception);
		}
	}

	public static void onRemoved(Object cat) {
		// The entry is removed before sending, so a failed STOP is never retried for this cat.
		Song active = ACTIVE.remove(cat);
		if (active == null) {
			return;
		}
		try {
			stop(active);
		} catch (ReflectiveOperationException | RuntimeException exception) {
			report(exception);
		}
	}
}
