// Stand-in for Minecraft 1.20.1's EntityDimensions (the game is not served here): an entity's width and height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public final float width;
    public final float height;

    public EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height); }

    public AABB makeBoundingBox(double x, double y, double z) {
        return new AABB(x - width / 2D, y, z - width / 2D, x + width / 2D, y + height, z + width / 2D);
    }
}
