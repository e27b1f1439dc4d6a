// Stand-in for Minecraft 1.20.1's MutableComponent (the game is not served here): styled chat text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private ChatFormatting style;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent m_130940_(ChatFormatting style) {
        this.style = style;
        return this;
    }

    public ChatFormatting style() { return style; }

    @Override
    public String getString() { return text; }
}
