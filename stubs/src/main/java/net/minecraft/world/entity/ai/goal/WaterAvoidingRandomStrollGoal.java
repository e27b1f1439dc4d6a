// Stand-in for Minecraft 1.20.1's WaterAvoidingRandomStrollGoal (the game is not served here): now and then walks
// to a random spot of ground within 10 blocks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;

public class WaterAvoidingRandomStrollGoal extends Goal {
    private final Mob mob;
    private final double speed;
    private BlockPos wanted;

    public WaterAvoidingRandomStrollGoal(Mob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Unlike the game's goal, which searches for a land spot within a vertical range and
        // steers away from water, this picks one random column and takes its surface height.
        if (mob.getRandom().m_188503_(120) != 0) return false;
        int x = (int) Math.floor(mob.m_20185_()) + mob.getRandom().m_188503_(21) - 10;
        int z = (int) Math.floor(mob.m_20189_()) + mob.getRandom().m_188503_(21) - 10;
        BlockPos pos = new BlockPos(x, mob.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        if (!mob.m_9236_().m_46805_(pos)) return false;
        wanted = pos;
        return true;
    }

    @Override
    public boolean m_8045_() { return !mob.m_21573_().isDone(); }

    @Override
    public void start() { mob.m_21573_().m_26519_(wanted.m_123341_() + 0.5D, wanted.m_123342_(), wanted.m_123343_() + 0.5D, speed); }

    @Override
    public void m_8041_() { mob.m_21573_().m_26573_(); }
}
