// Stand-in for Minecraft 1.20.1's ClientLevel (the game is not served here): the client's view of the server's
// world, blocks and entities.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server);
        this.server = server;
    }

    @Override
    public long m_46467_() { return server.m_46467_(); }

    @Override
    public Difficulty m_46791_() { return server.m_46791_(); }
}
