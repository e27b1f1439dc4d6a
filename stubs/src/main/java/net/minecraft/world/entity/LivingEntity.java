// Stand-in for Minecraft 1.20.1's LivingEntity (the game is not served here): health, hurt and death, effects,
// line of sight, walking with gravity, and random teleports.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private static final SoundEvent GENERIC_HURT = SoundEvent.m_262824_(new ResourceLocation("entity.generic.hurt"));
    private static final SoundEvent GENERIC_DEATH = SoundEvent.m_262824_(new ResourceLocation("entity.generic.death"));
    private final AttributeSupplier attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private float yHeadRot;
    private float speed;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    public double getAttributeValue(Attribute attribute) { return attributes.getValue(attribute); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.f_22276_); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0F, Math.min(health, getMaxHealth())); }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0F; }

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void m_5616_(float rotation) { this.yHeadRot = rotation; }

    public void setSpeed(float speed) { this.speed = speed; }

    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public LivingEntity m_21232_() { return lastHurtByMob; }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.putDouble("Health", health); }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = (float) tag.getDouble("Health");
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) serverAiStep();
        travel();
        effects.values().removeIf(effect -> !effect.tick());
    }

    protected void serverAiStep() {}

    /** Walks along the body's yaw at the speed the move control set; falls unless no-gravity. */
    protected void travel() {
        double yaw = Math.toRadians(getYRot()), x = -Math.sin(yaw) * speed, z = Math.cos(yaw) * speed;
        double fall = isNoGravity() ? 0D : m_20184_().f_82480_ - 0.08D;
        move(new Vec3(x, fall, z));
        setDeltaMovement(new Vec3(x, m_20096_() ? 0D : fall * 0.98D, z));
    }

    protected boolean isInvulnerableTo(DamageSource source) { return false; }

    /**
     * Every call deals the full amount: no armor, no knockback and no invulnerability ticks after
     * a hit, which the game applies.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || !m_6084_() || isInvulnerableTo(source)) return false;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
        }
        health = Math.max(0F, health - amount);
        if (health > 0F) {
            SoundEvent sound = m_7975_(source);
            if (sound != null) m_5496_(sound, m_6121_(), 1F);
        } else {
            die(source);
        }
        return true;
    }

    protected void die(DamageSource source) {
        // The event's cancellation is ignored; in the game a cancelled death event stops the
        // death.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        SoundEvent sound = m_5592_();
        if (sound != null) m_5496_(sound, m_6121_(), 1F);
        // Removed at once; the game keeps a dead mob for 20 ticks of death animation before
        // removing it.
        if (!(this instanceof Player)) m_142687_(RemovalReason.KILLED);
    }

    protected SoundEvent m_7975_(DamageSource source) { return GENERIC_HURT; }
    protected SoundEvent m_5592_() { return GENERIC_DEATH; }
    protected float m_6121_() { return 1F; }

    public void m_6674_(InteractionHand hand) {}

    public boolean m_7292_(MobEffectInstance effect) {
        // Replaces any effect of the same kind; the game merges them, keeping the longer or
        // stronger one.
        effects.put(effect.getEffect(), effect);
        System.out.println("[effect] " + effect.getEffect() + " for " + effect.getDuration() + " ticks on " + this);
        return true;
    }

    public void removeAllEffects() { effects.clear(); }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_() || other.m_146892_().distanceToSqr(m_146892_()) > 128D * 128D) return false;
        return m_9236_().clearSight(m_146892_(), other.m_146892_());
    }

    /** Drops to the first solid floor below the spot; moves there only if the body fits, loaded and dry. */
    public boolean m_20984_(double x, double y, double z, boolean particles) {
        double oldX = m_20185_(), oldY = m_20186_(), oldZ = m_20189_();
        BlockPos pos = BlockPos.m_274446_(new Vec3(x, y, z));
        Level level = m_9236_();
        if (!level.m_46805_(pos)) return false;
        double landY = y;
        // The floor is fixed at y -64 rather than the level's minimum build height, and the
        // particles flag is ignored.
        while (!level.m_8055_(pos.m_7495_()).blocksMotion() && pos.m_123342_() > -64) {
            landY--;
            pos = pos.m_7495_();
        }
        if (pos.m_123342_() <= -64) return false;
        m_6034_(x, landY, z);
        if (level.m_45756_(this, m_20191_()) && !level.m_46855_(m_20191_())) {
            setOldPosAndRot();
            if (this instanceof Mob mob) mob.m_21573_().m_26573_();
            return true;
        }
        m_6034_(oldX, oldY, oldZ);
        return false;
    }
}
