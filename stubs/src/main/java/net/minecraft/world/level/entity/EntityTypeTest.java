// Stand-in for Minecraft 1.20.1's EntityTypeTest (the game is not served here): picks entities of one type.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    T tryCast(B entity);
}
