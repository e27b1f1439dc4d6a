/*
 * Stops a player's ambient audio, then the encounter audio of whatever cat
 * StalkingTestCommands.nearest returns for that player, calling both by name through the player's
 * class loader, and hands the same player back.
 */
package com.fenteria.catinthehat;

/**
 * Stops the player's ambient audio and the nearest cat's encounter audio through
 * reflection, then returns the player unchanged.
 */
public final class AudioTestFix {
    private AudioTestFix() {}

    public static Object audioTarget(Object source, Object player) {
        try {
            // Passing false skips static initialization at lookup; the class is initialized when
            // its method is invoked.
            Class<?> playerType = Class.forName("net.minecraft.server.level.ServerPlayer", false,
                player.getClass().getClassLoader());
            Class.forName("com.fenteria.catinthehat.AudioNetwork", false,
                player.getClass().getClassLoader()).getMethod("stopAmbient", playerType).invoke(null, player);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        // A separate try block means a failed ambient stop still lets the cat stop run; each
        // failure is swallowed without a message.
        try {
            var nearest = Class.forName("com.fenteria.catinthehat.StalkingTestCommands", false,
                player.getClass().getClassLoader()).getDeclaredMethod("nearest", Object.class);
            // setAccessible lets nearest be called even when it is not public.
            nearest.setAccessible(true);
            Object cat = nearest.invoke(null, player);
            if (cat != null) {
                Class.forName("com.fenteria.catinthehat.AudioNetwork", false,
                    player.getClass().getClassLoader())
                    .getMethod("stop", Class.forName("com.fenteria.catinthehat.CatEntity",
                        false, player.getClass().getClassLoader()))
                    .invoke(null, cat);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        // A null player makes each getClass call throw, which both catches absorb, so null comes
        // back.
        return player;
    }
}
