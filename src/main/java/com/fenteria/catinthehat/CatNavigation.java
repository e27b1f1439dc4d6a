/*
 * Ground navigation whose path finder uses a custom walk node evaluator: closed doors count as
 * walkable door nodes while the navigating mob is a CatEntity reporting canTearDoors(), so paths
 * can run through a door instead of around it. Every other block keeps the standard
 * classification.
 */
package com.fenteria.catinthehat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/** Ground navigation that paths through closed doors while the cat is able to tear them down. */
public final class CatNavigation extends GroundPathNavigation {
    public CatNavigation(CatEntity cat, Level level) { super(cat, level); }

    @Override
    protected PathFinder m_5532_(int maxVisitedNodes) {
        // Stored in f_26508_ because both the m_77351_ call and the PathFinder below use this same
        // evaluator.
        f_26508_ = new WalkNodeEvaluator() {
            @Override
            public void m_6028_(PathNavigationRegion region, Mob mob) {
                super.m_6028_(region, mob);
                // Assigned after the super call so the value set there does not replace it.
                f_77316_ = 1;
            }
            @Override
            public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
                BlockState state = level.m_8055_(new BlockPos(x, y, z));
                // Uses the same closed-door test as DoorTearing.closed; mobs that are not a
                // CatEntity, or cats whose canTearDoors() is false, fall through to the default
                // classification.
                if (state.m_60734_() instanceof DoorBlock && !state.m_61143_(DoorBlock.f_52727_)
                        && f_77313_ instanceof CatEntity cat && cat.canTearDoors()) {
                    return BlockPathTypes.WALKABLE_DOOR;
                }
                return super.m_8086_(level, x, y, z);
            }
        };
        // m_77351_(true) is applied to the evaluator the PathFinder is constructed with.
        f_26508_.m_77351_(true);
        return new PathFinder(f_26508_, maxVisitedNodes);
    }
}
