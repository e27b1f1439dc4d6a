// Stand-in for Minecraft 1.20.1's Path (the game is not served here): the block cells to walk, in order.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<BlockPos> nodes;
    private int nextNodeIndex;

    public Path(List<BlockPos> nodes) { this.nodes = nodes; }

    public boolean m_77392_() { return nextNodeIndex >= nodes.size(); }
    public void advance() { nextNodeIndex++; }

    public Vec3 m_77380_(Entity entity) { return entityPosAt(entity, 0); }

    /** Where the entity stands on the node that many nodes after the next one, or null past the end. */
    public Vec3 entityPosAt(Entity entity, int ahead) {
        if (nextNodeIndex + ahead >= nodes.size()) return null;
        BlockPos node = nodes.get(nextNodeIndex + ahead);
        double offset = (int) (entity.getBbWidth() + 1F) * 0.5D;
        return new Vec3(node.m_123341_() + offset, node.m_123342_(), node.m_123343_() + offset);
    }
}
