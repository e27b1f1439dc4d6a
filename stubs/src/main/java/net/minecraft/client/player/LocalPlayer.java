// Stand-in for Minecraft 1.20.1's LocalPlayer (the game is not served here): the client's player, following the
// server's player each client tick.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer source;

    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level);
        this.source = source;
        follow();
    }

    public void follow() {
        m_7678_(source.m_20185_(), source.m_20186_(), source.m_20189_(), source.getYRot(), source.getXRot());
        m_5616_(source.getYHeadRot());
        setHealth(source.getHealth());
        setGameMode(source.gameMode());
    }
}
