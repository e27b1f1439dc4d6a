// Stand-in for Minecraft 1.20.1's NodeEvaluator (the game is not served here): classifies cells for a path search.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.PathNavigationRegion;

public abstract class NodeEvaluator {
    protected Mob f_77313_;
    protected int f_77316_;
    private boolean canPassDoors;

    public void m_6028_(PathNavigationRegion region, Mob mob) {
        this.f_77313_ = mob;
        this.f_77316_ = (int) Math.floor(mob.getBbHeight() + 1F);
    }

    public void done() { this.f_77313_ = null; }

    public void m_77351_(boolean canPassDoors) { this.canPassDoors = canPassDoors; }
    public boolean canPassDoors() { return canPassDoors; }

    public abstract BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z);
}
