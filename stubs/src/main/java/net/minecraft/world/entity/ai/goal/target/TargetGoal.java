// Stand-in for Minecraft 1.20.1's TargetGoal (the game is not served here): keeps a target while it stays
// attackable and within follow range; drops it when it stops.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected LivingEntity targetMob;

    protected TargetGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    protected double followDistance() { return mob.getAttributeValue(Attributes.f_22277_); }

    protected boolean canAttack(LivingEntity target) {
        return target != null && target != mob && target.m_6084_() && target.m_9236_() == mob.m_9236_()
                && !(target instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_() != null ? mob.m_5448_() : targetMob;
        if (!canAttack(target) || mob.m_20280_(target) > followDistance() * followDistance()) return false;
        mob.m_6710_(target);
        return true;
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        targetMob = null;
    }
}
