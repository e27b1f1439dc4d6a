// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl (the game is not served here): a joined player's
// connection.
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
