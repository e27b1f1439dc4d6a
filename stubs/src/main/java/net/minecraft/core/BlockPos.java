// Stand-in for Minecraft 1.20.1's BlockPos (the game is not served here): a block's position.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos m_274446_(Vec3 position) {
        return new BlockPos((int) Math.floor(position.f_82479_), (int) Math.floor(position.f_82480_),
                (int) Math.floor(position.f_82481_));
    }

    public BlockPos offset(int x, int y, int z) { return new BlockPos(m_123341_() + x, m_123342_() + y, m_123343_() + z); }
    public BlockPos m_6630_(int distance) { return offset(0, distance, 0); }
    public BlockPos m_7495_() { return offset(0, -1, 0); }
}
