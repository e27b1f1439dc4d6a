// Stand-in for Minecraft 1.20.1's NearestAttackableTargetGoal (the game is not served here): now and then targets
// the nearest matching entity within follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> type;
    private final int interval;
    private final Predicate<LivingEntity> selector;

    /**
     * mustSee and mustReach are ignored here, so a target behind a wall still counts, unlike the
     * game, which checks line of sight when mustSee is set.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int interval, boolean mustSee, boolean mustReach,
            Predicate<LivingEntity> selector) {
        super(mob);
        this.type = type;
        this.interval = interval;
        this.selector = selector == null ? entity -> true : selector;
    }

    @Override
    public boolean m_8036_() {
        if (interval > 0 && mob.getRandom().m_188503_(interval) != 0) return false;
        double range = followDistance();
        targetMob = mob.m_9236_().m_6443_(type, mob.m_20191_().m_82400_(range), entity -> selector.test(entity)
                && canAttack(entity) && mob.m_20280_(entity) <= range * range)
                .stream().min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
        return targetMob != null;
    }

    @Override
    public void start() { mob.m_6710_(targetMob); }
}
