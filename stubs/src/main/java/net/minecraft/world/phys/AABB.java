// Stand-in for Minecraft 1.20.1's AABB (the game is not served here): an axis-aligned box.
package net.minecraft.world.phys;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public static AABB m_165882_(Vec3 center, double width, double height, double depth) {
        return new AABB(center.f_82479_ - width / 2D, center.f_82480_ - height / 2D, center.f_82481_ - depth / 2D,
                center.f_82479_ + width / 2D, center.f_82480_ + height / 2D, center.f_82481_ + depth / 2D);
    }

    public AABB m_82400_(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public AABB move(double x, double y, double z) {
        return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB expandTowards(double x, double y, double z) {
        return new AABB(minX + Math.min(0D, x), minY + Math.min(0D, y), minZ + Math.min(0D, z),
                maxX + Math.max(0D, x), maxY + Math.max(0D, y), maxZ + Math.max(0D, z));
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    /**
     * Takes an axis index, where Minecraft takes a Direction.Axis; any index besides 0 and 1 gives
     * the z bound.
     */
    public double min(int axis) { return axis == 0 ? minX : axis == 1 ? minY : minZ; }
    public double max(int axis) { return axis == 0 ? maxX : axis == 1 ? maxY : maxZ; }
}
