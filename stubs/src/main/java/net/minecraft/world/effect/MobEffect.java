// Stand-in for Minecraft 1.20.1's MobEffect (the game is not served here): a named status effect.
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    public MobEffect(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
