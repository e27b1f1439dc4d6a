// Stand-in for Minecraft 1.20.1's FloatGoal (the game is not served here): swims up while in a liquid.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() { return mob.m_9236_().m_46855_(mob.m_20191_()); }

    /**
     * Adds upward speed itself, whereas the game's goal makes the mob jump.
     */
    @Override
    public void m_8037_() { mob.setDeltaMovement(mob.m_20184_().m_82520_(0D, 0.04D, 0D)); }
}
