// Stand-in for Minecraft 1.20.1's ChatFormatting (the game is not served here): text colours.
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED
}
