// Stand-in for Forge 47's NetworkEvent (Forge is not served here): a received message's context; its work runs
// on the client's next tick.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

public class NetworkEvent {
    public static class Context {
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            // Always deferred; Forge runs the work at once when already on the main thread.
            Minecraft.m_91087_().tell(() -> {
                work.run();
                done.complete(null);
            });
            return done;
        }

        /** Every message here reaches its handler; nothing reads whether it was handled. */
        public void setPacketHandled(boolean packetHandled) {}
    }
}
