/*
 * Plays a named sound from the catinthehat namespace at an entity's current position. Every game
 * class is resolved through the entity's own class loader, and the event is looked up in the
 * SOUND_EVENTS registry. All failures, an unregistered name included, are caught and reported at
 * most once per sound name, so a broken sound stays silent instead of throwing into the caller.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

/** Plays a registered catinthehat sound at an entity's position. */
public final class SoundFix {
    private SoundFix() {}

    /**
     * Holds the sound names already reported; the synchronized block makes the add and the print
     * one step per name.
     */
    private static final Set<String> warned = new HashSet<>();
    /**
     * Only the first failure for each name prints, even when later failures have other causes.
     */
    private static void warn(String sound, Throwable error) {
        synchronized (warned) {
            if (warned.add(sound))
                System.err.println("[After Hours] Sound " + sound + " could not play: " + error);
        }
    }

    public static void play(Object entity, String sound, float gain) {
        if (entity == null || sound == null) return;
        try {
            ClassLoader loader = entity.getClass().getClassLoader();
            // Loaded with initialize false from the entity's loader, so the names resolve in the
            // same class space as the entity.
            Class<?> resourceLocation = Class.forName("net.minecraft.resources.ResourceLocation",
                    false, loader);
            Class<?> soundEvent = Class.forName("net.minecraft.sounds.SoundEvent", false, loader);
            Class<?> player = Class.forName("net.minecraft.world.entity.player.Player", false, loader);
            Class<?> source = Class.forName("net.minecraft.sounds.SoundSource", false, loader);
            Object registry = Class.forName("net.minecraftforge.registries.ForgeRegistries", false, loader)
                    .getField("SOUND_EVENTS").get(null);
            Object key = resourceLocation.getConstructor(String.class, String.class)
                    .newInstance("catinthehat", sound);
            Object event = registry.getClass().getMethod("getValue", resourceLocation).invoke(registry, key);
            // An unregistered name is reported and nothing is played.
            if (event == null) { warn(sound, new IllegalStateException("Sound event is not registered")); return; }
            Object level = entity.getClass().getMethod("m_9236_").invoke(entity);
            // Laugh and ambient sounds use the ambient category; all others are hostile.
            Object category = Enum.valueOf(source.asSubclass(Enum.class),
                    sound.startsWith("laugh") || sound.startsWith("ambient") ? "AMBIENT" : "HOSTILE");
            double x = ((Number) entity.getClass().getMethod("m_20185_").invoke(entity)).doubleValue();
            double y = ((Number) entity.getClass().getMethod("m_20186_").invoke(entity)).doubleValue();
            double z = ((Number) entity.getClass().getMethod("m_20189_").invoke(entity)).doubleValue();
            // The Player argument is null, and the first float is raised to at least 0.15, so 0.05
            // plays at 0.15 while 0.8 passes unchanged; the second float is fixed at 1.0.
            level.getClass().getMethod("m_6263_", player, double.class, double.class, double.class,
                    soundEvent, source, float.class, float.class)
                    .invoke(level, null, x, y, z, event, category, Math.max(0.15f, gain), 1.0f);
        } catch (InvocationTargetException e) {
            // Reports the exception thrown inside the invoked method; this catch must precede the
            // broader one because InvocationTargetException is a ReflectiveOperationException.
            warn(sound, e.getCause() != null ? e.getCause() : e);
        } catch (ReflectiveOperationException | RuntimeException e) { warn(sound, e); }
    }
}
