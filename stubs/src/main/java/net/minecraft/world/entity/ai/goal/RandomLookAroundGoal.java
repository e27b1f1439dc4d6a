// Stand-in for Minecraft 1.20.1's RandomLookAroundGoal (the game is not served here): now and then looks around.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/**
 * Turns the head at a fixed 10 per tick, unlike Minecraft's goal, which takes the rate from the
 * mob's head rotation speed.
 */
public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private double relX, relZ;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() { return mob.getRandom().m_188501_() < 0.02F; }

    @Override
    public boolean m_8045_() { return lookTime >= 0; }

    @Override
    public void start() {
        double angle = Math.PI * 2D * mob.getRandom().m_188500_();
        relX = Math.cos(angle);
        relZ = Math.sin(angle);
        lookTime = 20 + mob.getRandom().m_188503_(20);
    }

    @Override
    public void m_8037_() {
        lookTime--;
        mob.m_21563_().m_24950_(mob.m_20185_() + relX, mob.m_146892_().f_82480_, mob.m_20189_() + relZ, 10F, mob.m_8085_());
    }
}
