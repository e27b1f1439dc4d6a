package com.fenteria.catinthehat;

/**
 * Stops the player's ambient audio and the nearest cat's encounter audio through
 * reflection, then returns the player unchanged.
 */
public final class AudioTestFix {
    private AudioTestFix() {}

    public static Object audioTarget(Object source, Object fallback) {
        try {
            Class<?> player = Class.forName("net.minecraft.server.level.ServerPlayer", false,
                fallback.getClass().getClassLoader());
            Class.forName("com.fenteria.catinthehat.AudioNetwork", false,
                fallback.getClass().getClassLoader()).getMethod("stopAmbient", player).invoke(null, fallback);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        try {
            var nearest = Class.forName("com.fenteria.catinthehat.StalkingTestCommands", false,
                fallback.getClass().getClassLoader()).getDeclaredMethod("nearest", Object.class);
            nearest.setAccessible(true);
            Object cat = nearest.invoke(null, fallback);
            if (cat != null) {
                Class.forName("com.fenteria.catinthehat.AudioNetwork", false,
                    fallback.getClass().getClassLoader())
                    .getMethod("stop", Class.forName("com.fenteria.catinthehat.CatEntity",
                        false, fallback.getClass().getClassLoader()))
                    .invoke(null, cat);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        return fallback;
    }
}
