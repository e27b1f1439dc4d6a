// Stand-in for Minecraft 1.20.1's ServerPlayer (the game is not served here): the player on the server; its
// messages are printed, and 20 ticks after death it respawns at spawn.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    private int deathTime;

    public ServerPlayer(ServerLevel level) { super(level); }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** Prints the message as the player reads it: formatting codes such as §c colour the text, they are not shown. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString().replaceAll("§.", ""));
    }

    public void respawn() {
        deathTime = 0;
        setHealth(getMaxHealth());
        removeAllEffects();
        m_7678_(0.5D, 64D, 0.5D, 0F, 0F);
        System.out.println("[entity] respawned " + this);
    }

    @Override
    protected void die(DamageSource source) {
        super.die(source);
        m_5661_(Component.m_237113_(source.m_7639_() == null ? "Player died" : "Player was slain by " + source.m_7639_()), false);
    }

    /** A dead player lies dead for 20 ticks, as the client's death screen shows it, then respawns. */
    @Override
    public void m_8119_() {
        if (getHealth() > 0F) super.m_8119_();
        else if (++deathTime >= 20) respawn();
    }

    @Override
    public String toString() { return "Player #" + m_19879_() + " at " + m_20182_(); }
}
