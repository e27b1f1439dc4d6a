// Stand-in for Minecraft 1.20.1's MutableComponent (the game is not served here): styled chat text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) { this.text = text; }

    /** The colour shows on screen only: the stand-in prints the plain text. */
    public MutableComponent m_130940_(ChatFormatting style) { return this; }

    @Override
    public String getString() { return text; }
}
