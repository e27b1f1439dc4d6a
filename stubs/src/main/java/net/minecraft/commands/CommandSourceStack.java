// Stand-in for Minecraft 1.20.1's CommandSourceStack (the game is not served here): the player running a command,
// at permission level 4; feedback goes to the player's chat.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) { this.player = player; }

    public boolean m_6761_(int level) { return level <= 4; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerLevel m_81372_() { return player.m_284548_(); }
    public Vec3 m_81371_() { return player.m_20182_(); }

    public void m_81352_(Component message) { player.m_5661_(message, false); }
    public void m_288197_(Supplier<Component> message, boolean broadcast) { player.m_5661_(message.get(), false); }
}
