// Stand-in for Minecraft 1.20.1's HurtByTargetGoal (the game is not served here): targets the last attacker.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;

public class HurtByTargetGoal extends TargetGoal {
    private int timestamp;

    public HurtByTargetGoal(Mob mob) { super(mob); }

    @Override
    public boolean m_8036_() {
        return mob.getLastHurtByMobTimestamp() != timestamp && canAttack(mob.m_21232_());
    }

    @Override
    public void start() {
        targetMob = mob.m_21232_();
        timestamp = mob.getLastHurtByMobTimestamp();
        mob.m_6710_(targetMob);
    }
}
