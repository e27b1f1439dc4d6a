// Stand-in for Minecraft 1.20.1's Mob (the game is not served here): goals, targets, navigation, look and move
// controls, attacks, ambient sounds and despawning.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    protected int f_21364_;
    private final LookControl lookControl;
    private final MoveControl moveControl;
    private final PathNavigation navigation;
    private final Sensing sensing;
    private LivingEntity target;
    private int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.navigation = m_6037_(level);
        this.sensing = new Sensing(this);
        if (!level.f_46443_) m_8099_();
    }

    protected void m_8099_() {}

    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }

    public LookControl m_21563_() { return lookControl; }
    public MoveControl m_21566_() { return moveControl; }
    public PathNavigation m_21573_() { return navigation; }
    public Sensing m_21574_() { return sensing; }
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    public int m_8085_() { return 40; }

    public SpawnGroupData m_6518_(ServerLevel level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        return data;
    }

    public boolean m_6573_(Player player) { return true; }
    public boolean m_6785_(double distanceSq) { return true; }
    protected boolean shouldDespawnInPeaceful() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && m_6084_() && f_19796_.m_188503_(1000) < ambientSoundTime++) {
            ambientSoundTime = -m_8100_();
            SoundEvent sound = m_7515_();
            if (sound != null) m_5496_(sound, m_6121_(), 1F);
        }
    }

    @Override
    protected void serverAiStep() {
        // Sensing is never ticked, and both selectors run a full pass each tick; the game ticks
        // sensing and runs full passes only every other tick.
        checkDespawn();
        if (isRemoved()) return;
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
    }

    private void checkDespawn() {
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL && shouldDespawnInPeaceful()) {
            m_146870_();
            return;
        }
        double nearest = Double.MAX_VALUE;
        for (Player player : m_9236_().m_6907_()) nearest = Math.min(nearest, m_20280_(player));
        // Only the 128-block cutoff; the game also despawns idle mobs at random beyond 32 blocks
        // and spares persistent ones.
        if (nearest != Double.MAX_VALUE && nearest > 128D * 128D && m_6785_(nearest)) m_146870_();
    }

    public boolean m_7327_(Entity target) {
        return target instanceof LivingEntity living
                && living.m_6469_(new DamageSource(this), (float) getAttributeValue(Attributes.f_22281_));
    }

    protected SoundEvent m_7515_() { return null; }
    public int m_8100_() { return 80; }
}
