/*
 * Plays the hide-and-seek song on the client by writing into ClientHorrorAudio's private state
 * through reflection, so the song uses the same single cue slot. onCue takes START and STOP
 * messages and, while the song plays, swallows the other cue kinds. start builds a looping
 * CueSound for hide_seek_song and installs it as an attack-style cue. clientTick drops the song
 * after a world change or when the player is gone, and forgets it if the slot was emptied
 * elsewhere. Errors are printed once.
 */
package com.fenteria.catinthehat.client;

import com.fenteria.catinthehat.AudioNetwork;
import com.fenteria.catinthehat.HideSeekSongServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

public final class HideSeekClientSound {
    private HideSeekClientSound() {}

    /**
     * Encounter id of the song now playing; null when none is playing.
     */
    private static UUID activeCat;
    /**
     * World the song started in, compared by identity.
     */
    private static Object activeWorld;
    private static boolean warned;

    /**
     * Works only for public no-argument methods, since it uses getMethod.
     */
    private static Object call(Object target, String name) throws ReflectiveOperationException {
        return target.getClass().getMethod(name).invoke(target);
    }

    /**
     * Walks up the superclasses because getDeclaredField sees one class only; the looping flag,
     * for example, is inherited by CueSound.
     */
    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Class<?> cursor = type;
        while (cursor != null) {
            try {
                Field found = cursor.getDeclaredField(name);
                found.setAccessible(true);
                return found;
            } catch (NoSuchFieldException ignored) {
                cursor = cursor.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object game() throws ReflectiveOperationException {
        return Class.forName("net.minecraft.client.Minecraft").getMethod("m_91087_").invoke(null);
    }

    /**
     * Runs ClientHorrorAudio.clear, which stops the sound and nulls its three fields.
     */
    private static void clearUnderlying() throws ReflectiveOperationException {
        Class<?> clientAudio = Class.forName("com.fenteria.catinthehat.client.ClientHorrorAudio");
        Method clear = clientAudio.getDeclaredMethod("clear");
        clear.setAccessible(true);
        clear.invoke(null);
    }

    private static void report(Exception e) {
        if (!warned) {
            warned = true;
            System.err.println("[After Hours 4.1.4] Hide music client error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Only forgets the song; stop also silences it.
     */
    private static void reset() {
        activeCat = null;
        activeWorld = null;
    }

    private static void stop() {
        try {
            clearUnderlying();
        } catch (ReflectiveOperationException e) {
            report(e);
        }
        reset();
    }

    private static void start(UUID encounter, float volume) throws ReflectiveOperationException {
        Object client = game();
        Object level = field(client.getClass(), "f_91073_").get(client);
        Object player = field(client.getClass(), "f_91074_").get(client);
        // With no world or player there is nothing to play in.
        if (level == null || player == null) {
            return;
        }
        Class<?> audioClass = Class.forName("com.fenteria.catinthehat.client.ClientHorrorAudio");
        // Already playing the song for this encounter in this world
        if (encounter.equals(activeCat) && level == activeWorld
                && field(audioClass, "active").get(null) != null) {
            return;
        }
        // Whatever cue was playing is stopped before the song takes the slot.
        clearUnderlying();
        Class<?> idType = Class.forName("net.minecraft.resources.ResourceLocation");
        Object id = idType.getConstructor(String.class, String.class)
                .newInstance("catinthehat", "hide_seek_song");
        Class<?> eventType = Class.forName("net.minecraft.sounds.SoundEvent");
        Object event = eventType.getMethod("m_262824_", idType).invoke(null, id);
        Class<?> soundType = Class.forName("com.fenteria.catinthehat.client.ClientHorrorAudio$CueSound");
        Constructor<?> constructor = soundType.getDeclaredConstructor(
                eventType, int.class, float.class);
        constructor.setAccessible(true);
        // 360*20 gives 7200 ticks; the CueSound countdown still ends the song after that even
        // though it loops.
        Object sound = constructor.newInstance(event, 360 * 20,
                Math.max(0F, Math.min(1F, volume)));
        field(sound.getClass(), "f_119578_").setBoolean(sound, true);
        field(audioClass, "active").set(null, sound);
        // Storing the encounter as attackId makes ClientHorrorAudio treat the song as an attack,
        // so ambient stops and nearby cats do not cut it.
        field(audioClass, "attackId").set(null, encounter);
        field(audioClass, "activeLevel").set(null, level);
        Object manager = call(client, "m_91106_");
        Class<?> instanceType = Class.forName("net.minecraft.client.resources.sounds.SoundInstance");
        manager.getClass().getMethod("m_120367_", instanceType).invoke(manager, sound);
        activeCat = encounter;
        activeWorld = level;
    }

    /**
     * Returns true when the cue is handled here and ClientHorrorAudio must not process it.
     */
    public static boolean onCue(Object msg) {
        if (msg == null) {
            return false;
        }
        try {
            int kind = ((Number) call(msg, "kind")).intValue();
            if (kind == HideSeekSongServer.START) {
                UUID id = (UUID) call(msg, "encounter");
                float volume = ((Number) call(msg, "volume")).floatValue();
                // A START with a null id or a non-finite volume is still consumed.
                if (id != null && Float.isFinite(volume)) {
                    start(id, volume);
                }
                return true;
            }
            if (kind == HideSeekSongServer.STOP) {
                UUID id = (UUID) call(msg, "encounter");
                // A STOP for another encounter is consumed with no effect.
                if (activeCat != null && activeCat.equals(id)) {
                    stop();
                }
                return true;
            }
            // While the hide song plays, all other cues are swallowed
            return activeCat != null
                    && kind >= 0 && kind <= AudioNetwork.STOP_AMBIENT;
        } catch (ReflectiveOperationException | RuntimeException e) {
            report(e);
            if (activeCat != null) {
                stop();
            }
            // On error the cue goes back to ClientHorrorAudio's normal handling.
            return false;
        }
    }

    public static void clientTick() {
        if (activeCat == null) {
            return;
        }
        try {
            Object client = game();
            Object level = field(client.getClass(), "f_91073_").get(client);
            Object player = field(client.getClass(), "f_91074_").get(client);
            // A new world, or a missing world or player, ends the song.
            if (level != activeWorld || level == null || player == null) {
                stop();
                return;
            }
            Class<?> audioClass = Class.forName("com.fenteria.catinthehat.client.ClientHorrorAudio");
            // The slot was emptied elsewhere, so the song is only forgotten and there is nothing
            // to stop.
            if (field(audioClass, "active").get(null) == null) {
                reset();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            report(e);
            reset();
        }
    }
}
