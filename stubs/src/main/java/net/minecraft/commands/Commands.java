// Stand-in for Minecraft 1.20.1's Commands (the game is not served here): the server's command dispatcher, filled
// by RegisterCommandsEvent.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * The dispatcher holds only commands added through RegisterCommandsEvent. Minecraft's Commands
     * also registers its built-in commands.
     */
    public Commands() { MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher)); }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    public void performPrefixedCommand(CommandSourceStack source, String line) {
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException error) {
            source.m_81352_(Component.m_237113_(error.getMessage()));
        } catch (RuntimeException error) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + error));
        }
    }
}
