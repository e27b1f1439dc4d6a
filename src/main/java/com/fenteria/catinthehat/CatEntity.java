/*
 * Defines a hostile mob animated with GeckoLib whose behaviour is driven by a synced phase value.
 * It stalks its target while unseen, freezes while watched, plays a timed reveal and then chases
 * until the level time passes huntEnd, at which point it vanishes. m_8119_ runs many external
 * hooks, checks that deadline and updates crawling before the superclass update, and StalkingGoal
 * makes the phase changes. Crawling is decided from collision probes and sets the size, eye
 * height, speed factors and animation choice. State that must survive a reload is written to and
 * read back from a CompoundTag.
 */
package com.fenteria.catinthehat;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class CatEntity extends Monster implements GeoEntity {
    /**
     * Values held in the synced PHASE entry; loading clamps a running hunt to the range REVEAL to
     * CHASE.
     */
    public static final int STALK = 0;
    public static final int WATCH = 1;
    public static final int REVEAL = 2;
    public static final int CHASE = 3;
    /**
     * Synced entries for this class; m_8097_ gives their defaults (STALK, false, false), and every
     * read and write goes through f_19804_.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(CatEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> CRAWLING =
            SynchedEntityData.m_135353_(CatEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> TEARING =
            SynchedEntityData.m_135353_(CatEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Crawl hitbox, 0.78 wide and 0.96 tall; lowPassage tests free space up to 0.94 above the feet
     * to match it.
     */
    private static final EntityDimensions CRAWL_SIZE = EntityDimensions.m_20395_(0.78F, 0.96F);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.cat.idle");
    private static final RawAnimation STALK_ANIM = RawAnimation.begin().thenLoop("animation.cat.stalk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.cat.run");
    private static final RawAnimation CRAWL = RawAnimation.begin().thenLoop("animation.cat.crawl");
    private static final RawAnimation CRAWL_IDLE = RawAnimation.begin().thenLoop("animation.cat.crawl_idle");
    private static final RawAnimation TEAR = RawAnimation.begin().thenLoop("animation.cat.break_door");
    private static final RawAnimation CRAWL_TEAR = RawAnimation.begin().thenLoop("animation.cat.crawl_break");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Door-tearing helper: it is ticked only in CHASE and cleared when StalkingGoal stops and when
     * the Cat is removed.
     */
    private final DoorTearing doors = new DoorTearing(this);
    /**
     * Set by markNaturalEncounter. Such Cats vanish once encounterAge passes 3000 with no hunt,
     * and they are the ones killedPlayer removes.
     */
    private boolean naturalEncounter;
    private int encounterAge;
    /**
     * Level time at which the hunt ends; -1 means no hunt has started, which beginHunt, reveal and
     * loading all test.
     */
    private long huntEnd = -1L;
    /**
     * Lets killedPlayer act only once, even if several kills report in.
     */
    private boolean killHandled;
    private boolean musicStarted;
    /**
     * Chosen once by AudioNetwork; on loading, only 0 and 1 are kept and any other value becomes
     * -1.
     */
    private int attackTrack = -1;
    /**
     * Counts consecutive updateCrawling calls that found no low passage; the Cat stands only after
     * 12 of them.
     */
    private int openSpaceTicks;
    private int revealTicks;
    private int unseenTicks;
    private int watchedTicks;
    private int attackCooldown;
    /**
     * Starts at 240, so reposition waits at least 240 countdown steps after the Cat is created.
     */
    private int blinkCooldown = 240;
    private int revealCooldown;
    private int vocalCooldown;

    public CatEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        this.f_21364_ = 20;
        // updateCrawling calls the same setter, switching it to 0.5 while crawling and back to 1
        // otherwise.
        m_274367_(1F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 64D)
                .m_22268_(Attributes.f_22279_, 0.29D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22277_, 48D)
                .m_22268_(Attributes.f_22282_, 0.35D)
                .m_22268_(Attributes.f_22278_, 0.30D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PHASE, STALK);
        this.f_19804_.m_135372_(CRAWLING, false);
        this.f_19804_.m_135372_(TEARING, false);
    }

    @Override
    protected PathNavigation m_6037_(Level world) {
        return new CatNavigation(this, world);
    }

    public boolean isCrawling() {
        return this.f_19804_.m_135370_(CRAWLING);
    }

    public boolean isTearingDoor() {
        return this.f_19804_.m_135370_(TEARING);
    }

    void setTearingDoor(boolean value) {
        this.f_19804_.m_135381_(TEARING, value);
    }

    public boolean canTearDoors() {
        return CatConfig.TEAR_DOORS.get() && ForgeEventFactory.getMobGriefingEvent(m_9236_(), this);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // HousePosition's compact state takes priority over crawling and over the pose: 0.74 wide
        // and 1.95 tall.
        if (HousePosition.isCompact(this)) return EntityDimensions.m_20395_(0.74F, 1.95F);
        return isCrawling() ? CRAWL_SIZE : super.m_6972_(pose);
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions size) {
        // Eye height drops to 0.5 while crawling, which keeps it inside the 0.96-tall box.
        return isCrawling() ? 0.5F : super.m_6431_(pose, size);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> data) {
        super.m_7350_(data);
        // Refresh the bounding box as soon as the crawl state changes.
        if (CRAWLING.equals(data)) m_6210_();
        // Runs on every synced data change, not only on crawl changes.
        HousePosition.sync(this);
    }

    /**
     * Horizontal unit direction of pursuit: toward the next path node while the path is
     * unfinished, else toward the target, else toward the Cat's own position. Y is zeroed before
     * normalising, so the probes in updateCrawling stay level.
     */
    Vec3 pursuitDirection() {
        Path path = m_21573_().m_26570_();
        Vec3 target = path != null && !path.m_77392_() ? path.m_77380_(this)
                : m_5448_() == null ? m_20182_() : m_5448_().m_20182_();
        return target.m_82546_(m_20182_()).m_82542_(1D, 0D, 1D).m_82541_();
    }

    // A low passage is free at crawl height but blocked above it.
    private boolean lowPassage(Vec3 position) {
        // The lower box spans 0.06 to 0.94 above the feet (the crawl body); the upper box spans
        // 0.97 to 2.94 (the rest of a standing body). A passage counts as low only when the lower
        // box has no collision and the upper box has some.
        AABB lower = new AABB(position.f_82479_ - 0.39D, position.f_82480_ + 0.06D,
                position.f_82481_ - 0.39D, position.f_82479_ + 0.39D,
                position.f_82480_ + 0.94D, position.f_82481_ + 0.39D);
        AABB upper = new AABB(position.f_82479_ - 0.39D, position.f_82480_ + 0.97D,
                position.f_82481_ - 0.39D, position.f_82479_ + 0.39D,
                position.f_82480_ + 2.94D, position.f_82481_ + 0.39D);
        return !m_9236_().m_186434_(this, lower).iterator().hasNext()
                && m_9236_().m_186434_(this, upper).iterator().hasNext();
    }

    private boolean bodyCanStand() {
        // Uses a wider box (0.85) up to 2.94, so the Cat rises only where its full standing body
        // fits.
        AABB body = new AABB(m_20185_() - 0.425D, m_20186_() + 0.06D, m_20189_() - 0.425D,
                m_20185_() + 0.425D, m_20186_() + 2.94D, m_20189_() + 0.425D);
        return !m_9236_().m_186434_(this, body).iterator().hasNext();
    }

    /**
     * Sets the synced crawl flag on each server update. It starts with a probe at the Cat's
     * position. While it follows a target along a path, it also probes 0.35, 0.7 and 1.05 ahead,
     * so it drops before it reaches an opening. While already crawling, a probe 0.6 behind keeps
     * it low until its body is through.
     */
    private void updateCrawling() {
        boolean crawl = lowPassage(m_20182_());
        Path path = this.m_21573_().m_26570_();
        if (m_5448_() != null && path != null && !path.m_77392_()) {
            Vec3 next = path.m_77380_(this);
            // Next nodes more than 0.25 above or below the Cat skip the extra probes.
            if (next.f_82480_ <= m_20186_() + 0.25D && next.f_82480_ >= m_20186_() - 0.25D) {
                Vec3 direction = pursuitDirection();
                for (double distance : new double[] { 0.35D, 0.7D, 1.05D }) {
                    if (lowPassage(m_20182_().m_82549_(direction.m_82490_(distance)))) crawl = true;
                }
                if (isCrawling() && lowPassage(m_20182_().m_82546_(direction.m_82490_(0.6D)))) {
                    crawl = true;
                }
            }
        }
        if (crawl) {
            openSpaceTicks = 0;
            // Entering a crawl cancels the reveal and attack animations, so they don't keep
            // playing over the crawl pose.
            if (!isCrawling()) {
                stopTriggeredAnimation("body", "reveal");
                stopTriggeredAnimation("body", "attack");
            }
            this.f_19804_.m_135381_(CRAWLING, true);
        } else if (++openSpaceTicks >= 12 && bodyCanStand()) {
            this.f_19804_.m_135381_(CRAWLING, false);
        }

        m_274367_(isCrawling() ? 0.5F : 1F);
    }

    public int phase() {
        return this.f_19804_.m_135370_(PHASE);
    }

    /**
     * Every phase write also notifies HousePosition, even when the value is unchanged.
     */
    private void phase(int value) {
        this.f_19804_.m_135381_(PHASE, value);
        HousePosition.onPhase(this, value);
    }

    public void markNaturalEncounter() { this.naturalEncounter = true; }
    public boolean isNaturalEncounter() { return this.naturalEncounter; }

    public long huntEnd() { return this.huntEnd; }

    /**
     * Targets the given entity and, on the server, starts the reveal if no hunt
     * is running yet.
     */
    public void beginHunt(LivingEntity target) {
        m_6710_(target);
        // On the client, or when a deadline already exists, only the target changes.
        if (m_9236_().f_46443_ || huntEnd >= 0L) return;
        reveal(target);
    }

    @Override
    protected void m_8099_() {
        // StalkingGoal at priority 1 claims MOVE and LOOK, so the stroll and look-around goals at
        // 7 and 8 run only when it is idle. For targets, retaliation comes first, then the nearest
        // player that passes the filter.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new StalkingGoal());
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
                e -> e instanceof Player p && !p.m_7500_() && !p.m_5833_()));
    }

    @Override
    public void m_8119_() {
        // The external hooks run first, on both sides, before any hunt logic.
        RoundVehicleGuard.beforeEntityTick(this);
        RoundTickGate.beforeEntityTick(this);
        HideGuard.before(this);
        Challenge.hideSafety(this);
        WindowPlacement.maintain(this);
        ChainsawChaseFix.serverTick(this);
        EncounterSafety.tick(this);
        AfterHoursEvents.tick(this);
        HideSeekSongServer.tick(this);
        if (!m_9236_().f_46443_ && m_6084_()) {
            // Server only. An expired hunt vanishes before the crawl update and the superclass
            // update. vanish can refuse, and then the Cat carries on.
            if (huntEnd >= 0L && m_9236_().m_46467_() >= huntEnd) {
                vanish();
                if (!m_6084_()) return;
            }
            // Crawl state is updated before super, so size and eye height are already current
            // during movement.
            updateCrawling();
        }
        super.m_8119_();
        if (m_9236_().f_46443_ || !m_6084_()) return;

        // Age and cooldowns advance after the superclass update, on the server only.
        encounterAge++;
        if (attackCooldown > 0) attackCooldown--;
        if (blinkCooldown > 0) blinkCooldown--;
        if (revealCooldown > 0) revealCooldown--;
        if (vocalCooldown > 0) vocalCooldown--;
        // This check also covers natural encounters that never began a hunt: once age exceeds 3000
        // while huntEnd is still -1, the Cat vanishes.
        if ((huntEnd >= 0L && m_9236_().m_46467_() >= huntEnd)
                || (naturalEncounter && huntEnd < 0L && encounterAge > 3000)) vanish();
    }

    /**
     * Enters REVEAL and fixes the deadline. Example: at time 1000 with chaseDuration 600, huntEnd
     * becomes 1624. A first reveal on a player with a track of 400 ticks gives min(1624, 1400) =
     * 1400 and a music length of 400. An existing deadline is kept; later reveals only restart the
     * 24-tick countdown.
     */
    private void reveal(LivingEntity target) {
        phase(REVEAL);
        revealTicks = 24;
        if (huntEnd < 0L) huntEnd = m_9236_().m_46467_() + revealTicks + EncounterSchedule.chaseDuration(f_19796_);
        unseenTicks = 0;
        watchedTicks = 0;
        // Navigation stops here, and StalkingGoal keeps stopping it on each tick while in REVEAL.
        m_21573_().m_26573_();
        if (!isCrawling()) triggerAnim("body", "reveal");
        m_5496_(CatInTheHatMod.REVEAL.get(), m_6121_(), 0.95F);
        vocalCooldown = 120;
        // Music starts once per Cat and only for a server player target. It can only shorten the
        // deadline to fit the track; Math.max keeps the length at least 1.
        if (!musicStarted && target instanceof ServerPlayer) {
            musicStarted = true;
            if (attackTrack < 0) attackTrack = AudioNetwork.chooseAttackTrack(f_19796_);
            huntEnd = Math.min(huntEnd, m_9236_().m_46467_() + AudioNetwork.attackDurationTicks(attackTrack));
            AudioNetwork.start(this, attackTrack, (int) Math.max(1L, huntEnd - m_9236_().m_46467_()));
        }
        // The effect is applied for 45 ticks, only to players not excluded by m_7500_ or m_5833_
        // and within 16 blocks (squared 256).
        if (CatConfig.DARKNESS.get() && target instanceof Player p && !p.m_7500_() && !p.m_5833_()
                && m_20280_(p) < 256D) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 45, 0, false, false, true));
        }
    }

    /**
     * Shows particles and a sound, then removes the Cat, unless a challenge is active or
     * HideSeekPersistence holds it. Callers check m_6084_ afterwards to see whether the removal
     * happened.
     */
    private void vanish() {
        if (Challenge.active(this)) return;
        if (HideSeekPersistence.preventVanish(this)) return;
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.6D, m_20189_(), 12, 0.35D, 0.8D, 0.35D, 0.02D);
            m_5496_(CatInTheHatMod.VANISH.get(), m_6121_() * 0.7F, 0.9F);
        }
        m_146870_();
    }

    /**
     * Runs once, on the server. It records the kill with the time from m_129783_, then removes
     * every other natural-encounter Cat in all levels, and finally this one.
     */
    public void killedPlayer(ServerPlayer player) {
        if (killHandled || m_9236_().f_46443_) return;
        killHandled = true;
        ServerLevel level = (ServerLevel) m_9236_();
        EncounterSchedule.get(level).killedPlayer(level.m_7654_().m_129783_().m_46467_(), f_19796_);
        for (ServerLevel current : level.m_7654_().m_129785_())
            for (CatEntity active : current.m_143280_(CatInTheHatMod.CAT.get(), CatEntity::isNaturalEncounter))
                if (active != this) active.m_146870_();
        m_146870_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // RoundVehicleGuard can veto the removal, in which case super is skipped too. Otherwise,
        // on the server, door, song and audio state is cleared, and only KILLED or DISCARDED
        // removals report the encounter as finished.
        if (RoundVehicleGuard.blockRemoval(this, reason)) return;
        if (!m_9236_().f_46443_) {
            if (doors != null) doors.clear();
            HideSeekSongServer.onRemoved(this);
            AudioNetwork.stop(this);
            if (reason == RemovalReason.KILLED || reason == RemovalReason.DISCARDED) {
                ServerLevel level = (ServerLevel) m_9236_();
                EncounterSchedule.get(level).finished(m_20148_(), level.m_7654_().m_129783_().m_46467_(), f_19796_);
            }
        }
        super.m_142687_(reason);
    }

    /**
     * True when the watcher has line of sight to the Cat and is looking
     * roughly toward its eyes.
     */
    public boolean watchedBy(LivingEntity watcher) {
        // Needs line of sight, a gap above 0.1 (squared 0.01), and a look direction within about
        // 38.7 degrees of the Cat's eyes (cosine 0.78).
        if (!watcher.m_142582_(this)) return false;
        Vec3 toCat = m_146892_().m_82546_(watcher.m_146892_());
        return toCat.m_82556_() > 0.01D
                && watcher.m_20252_(1F).m_82526_(toCat.m_82541_()) > 0.78D;
    }

    private void reposition(LivingEntity target) {
        // Needs the config switch, a zero cooldown, a target at least 18 blocks away (squared 324)
        // and no line of sight from the target to the Cat.
        if (!CatConfig.REPOSITION.get() || blinkCooldown > 0 || m_20280_(target) < 324D
                || target.m_142582_(this)) return;
        // The cooldown is reset before the attempt, so a failed move still waits 240 plus
        // m_188503_(160).
        blinkCooldown = 240 + f_19796_.m_188503_(160);
        Vec3 behind = target.m_20252_(1F).m_82542_(1D, 0D, 1D).m_82541_();
        // A near-vertical look leaves almost no horizontal component; the move is dropped.
        // Otherwise the destination is 8 blocks behind the target's facing, at the target's height
        // plus 2, and the sound plays only if the move call succeeds.
        if (behind.m_82556_() < 0.1D) return;
        Vec3 destination = target.m_20182_().m_82546_(behind.m_82490_(8D));
        if (!m_9236_().m_46805_(BlockPos.m_274446_(destination))) return;
        if (m_20984_(destination.f_82479_, target.m_20186_() + 2D, destination.f_82481_, true))
            m_5496_(CatInTheHatMod.VANISH.get(), m_6121_() * 0.7F, 0.7F);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Refuses during a challenge block and against players excluded by the same test used in
        // targeting.
        if (Challenge.blockAttack(this)) return false;
        if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        boolean done = super.m_7327_(target);
        // A hit that kills a server player goes to killedPlayer, which removes the Cat, so the
        // animation, sound and effect below are skipped.
        if (done && target instanceof ServerPlayer player && !player.m_6084_()) {
            killedPlayer(player);
            return true;
        }
        if (done && !m_9236_().f_46443_) {
            triggerAnim("body", isCrawling() ? "crawl_attack" : "attack");
            m_6674_(InteractionHand.MAIN_HAND);
            // The attack cry shares vocalCooldown with the laugh and the reveal, and while that
            // cooldown runs it also silences the ambient breath.
            if (vocalCooldown == 0) {
                m_5496_(CatInTheHatMod.ATTACK.get(), m_6121_() * 0.75F, 0.96F);
                vocalCooldown = 70;
            }
            if (CatConfig.DARKNESS.get() && target instanceof Player p)
                p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 25, 0, false, false, true));
        }
        return done;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // HideFix hears about every damage attempt, even failed ones. A successful hit from a
        // non-excluded player retargets the Cat onto that player.
        HideFix.onHurt(this, source, hurt);
        if (hurt && !m_9236_().f_46443_ && m_6084_() && source.m_7639_() instanceof Player p
                && !p.m_7500_() && !p.m_5833_()) {
            m_6710_(p);
            // Only start a reveal if the hunt is not already underway.
            if (phase() != CHASE && phase() != REVEAL) reveal(p);
        }
        return hurt;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("NaturalEncounter", naturalEncounter);
        tag.m_128405_("EncounterAge", encounterAge);
        tag.m_128356_("HuntEnd", huntEnd);
        tag.m_128405_("HuntPhase", phase());
        tag.m_128405_("RevealTicks", revealTicks);
        tag.m_128379_("Crawling", isCrawling());
        tag.m_128379_("MusicStarted", musicStarted);
        tag.m_128405_("AttackTrack", attackTrack);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Loading cleans the saved values: negative age or reveal ticks become 0, a missing
        // HuntEnd means no hunt, and a track outside 0 to 1 becomes -1. The phase is derived:
        // STALK with no hunt, otherwise the saved phase clamped to REVEAL..CHASE. For example, a
        // saved WATCH (1) with a hunt loads as REVEAL with its remaining reveal ticks.
        super.m_7378_(tag);
        naturalEncounter = tag.m_128471_("NaturalEncounter");
        encounterAge = Math.max(0, tag.m_128451_("EncounterAge"));
        huntEnd = tag.m_128441_("HuntEnd") ? tag.m_128454_("HuntEnd") : -1L;
        revealTicks = Math.max(0, tag.m_128451_("RevealTicks"));
        this.f_19804_.m_135381_(CRAWLING, tag.m_128471_("Crawling"));
        musicStarted = tag.m_128471_("MusicStarted");
        attackTrack = tag.m_128441_("AttackTrack") ? tag.m_128451_("AttackTrack") : -1;
        if (attackTrack < 0 || attackTrack > 1) attackTrack = -1;
        phase(huntEnd < 0L ? STALK : Math.max(REVEAL, Math.min(CHASE, tag.m_128451_("HuntPhase"))));
    }

    @Override
    protected SoundEvent m_7515_() { return phase() == CHASE || phase() == REVEAL || vocalCooldown > 0 ? null : CatInTheHatMod.BREATH.get(); }
    @Override
    protected SoundEvent m_7975_(DamageSource source) { return CatInTheHatMod.HURT.get(); }
    @Override
    protected SoundEvent m_5592_() { return CatInTheHatMod.DEATH.get(); }
    @Override
    public int m_8100_() { return 700; }

    @Override
    protected float m_6121_() { return CatConfig.SOUND_VOLUME.get().floatValue(); }

    @Override
    protected void m_7355_(BlockPos position, BlockState state) {
        // Footsteps are louder during the chase.
        m_5496_(CatInTheHatMod.STEP.get(), m_6121_() * (phase() == CHASE ? 0.65F : 0.30F), 0.85F);
    }

    @Override
    public int m_8085_() { return isCrawling() ? 15 : 35; }

    @Override
    public boolean m_6785_(double distanceSq) { return HideFix.allowDespawn(this); }

    @Override
    public boolean m_6573_(Player player) { return false; }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Controller "body" uses 4-tick transitions. The trigger names here must match the strings
        // passed to triggerAnim and stopTriggeredAnimation.
        controllers.add(new AnimationController<>(this, "body", 4, this::movement)
                .triggerableAnim("reveal", RawAnimation.begin().thenPlay("animation.cat.reveal"))
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.cat.attack"))
                .triggerableAnim("crawl_attack", RawAnimation.begin().thenPlay("animation.cat.crawl_attack")));
    }

    /**
     * Picks the looping animation in priority order: climb fix, knocking, stationary seek, door
     * tearing, crawl, walk or run, idle. The speed is reset to 1 only after the first three
     * checks, so those branches keep whatever speed was last set.
     */
    private PlayState movement(AnimationState<CatEntity> event) {
        Object response = MovementFix.climb(this, event);
        if (response != null) return (PlayState) response;
        if (AfterHoursEvents.knocking(this)) {
            return event.setAndContinue(RawAnimation.begin().thenLoop("animation.cat.knock"));
        }
        if (SearchMotion.stationarySeek(this)) {
            return event.setAndContinue(RawAnimation.begin()
                    .thenLoop("animation.cat.seek_idle"));
        }
        event.getController().setAnimationSpeed(1D);
        if (isTearingDoor()) return event.setAndContinue(isCrawling() ? CRAWL_TEAR : TEAR);
        if (isCrawling()) {
            // Horizontal distance moved since the previous position. Horizontal velocity is the
            // fallback when the position hasn't changed.
            double speed = Math.sqrt((m_20185_() - f_19854_) * (m_20185_() - f_19854_)
                    + (m_20189_() - f_19856_) * (m_20189_() - f_19856_));
            // Example: 0.15 per tick gives a crawl speed of 2.0, while 0.03 gives 0.4, which is
            // clamped up to 0.70.
            double smoothedSpeed = Math.max(speed, m_20184_().m_165924_());
            boolean moving = smoothedSpeed > 0.002D || event.getLimbSwingAmount() > 0.015F;
            // Scale the crawl cycle with ground speed.
            event.getController().setAnimationSpeed(moving
                    ? Mth.m_14008_(smoothedSpeed / 0.075D, 0.70D, 2.50D) : 1D);
            return event.setAndContinue(moving ? CRAWL : CRAWL_IDLE);
        }
        if (phase() != WATCH && SearchMotion.moving(this, event)) {
            // Scale the walk/run cycle with limb swing.
            event.getController().setAnimationSpeed(
                    Mth.m_14008_(event.getLimbSwingAmount() * 2.2D, 0.65D, 1.2D));
            return event.setAndContinue(phase() == CHASE ? RUN : SearchMotion.walk());
        }
        return event.setAndContinue(IDLE);
    }

    @Override
    public boolean m_20329_(Entity entity) { return false; }
    @Override
    public boolean m_7998_(Entity entity, boolean forced) { return false; }

    /**
     * Main behaviour goal. It starts and continues while the target is alive, within 64 blocks
     * (squared 4096) and not an excluded player, with the result passed through
     * HideFix.goalEligible.
     */
    private final class StalkingGoal extends Goal {
        StalkingGoal() { this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean m_8036_() {
            LivingEntity target = CatEntity.this.m_5448_();
            return HideFix.goalEligible(target != null && target.m_6084_() && CatEntity.this.m_20280_(target) <= 64D * 64D
                    && (!(target instanceof Player p) || (!p.m_7500_() && !p.m_5833_())), CatEntity.this);
        }

        @Override public boolean m_8045_() { return m_8036_(); }
        @Override public boolean m_183429_() { return true; }

        @Override
        public void m_8041_() {
            doors.clear();
            m_21573_().m_26573_();
            if (huntEnd < 0L) phase(STALK);
            unseenTicks = watchedTicks = 0;
        }

        @Override
        public void m_8037_() {
            // These hooks can claim the whole tick before any phase logic runs.
            if (EncounterSafety.shouldSuppressNormalGoal(CatEntity.this)) return;
            PatchHooks.manualChase(CatEntity.this);
            if (StalkingSupplement.tick(CatEntity.this)) return;
            LivingEntity target = CatEntity.this.m_5448_();
            if (target == null) return;
            m_21563_().m_24960_(target, 35F, 25F);
            double distance = CatEntity.this.m_20280_(target);

            // REVEAL holds still for revealTicks ticks (24 from reveal), then switches to CHASE.
            if (phase() == REVEAL) {
                m_21573_().m_26573_();
                if (--revealTicks <= 0) phase(CHASE);
                return;
            }

            if (phase() == CHASE) {
                // Door tearing takes over the tick while it is in progress.
                if (doors.tick()) return;
                // Re-path every 4 ticks.
                if (CatEntity.this.f_19797_ % 4 == 0)
                    AfterHoursEvents.smartPursue(m_21573_(), target,
                            CatEntity.this.isCrawling() ? 1.35D : 1.6D);
                // Attacks when the squared distance is under 5 (about 2.24 blocks) and sensing
                // confirms the target, then waits 24 ticks.
                if (attackCooldown <= 0 && distance < 5D && m_21574_().m_148306_(target)) {
                    CatEntity.this.m_7327_(target);
                    attackCooldown = 24;
                }
                // A reposition attempt every 86 ticks, still subject to its own checks.
                if (CatEntity.this.f_19797_ % 86 == 0) reposition(target);
                return;
            }

            if (watchedBy(target)) {
                // Freeze while watched; laugh after a while and reveal when
                // watched long enough or when the target is close.
                phase(WATCH);
                m_21573_().m_26573_();
                watchedTicks++;
                unseenTicks = 0;
                // The laugh plays only at exactly 30 watched ticks. A reveal follows after 210
                // watched ticks, or as soon as the target is within 5.5 blocks (squared 30.25).
                if (watchedTicks == 30 && vocalCooldown == 0) {
                    m_5496_(CatInTheHatMod.LAUGH.get(), m_6121_() * 0.65F, 1F);
                    vocalCooldown = 175;
                }
                if (revealCooldown == 0 && (watchedTicks >= 210 || distance < 30.25D))
                    reveal(target);
            } else {
                phase(STALK);
                watchedTicks = 0;
                unseenTicks++;
                // Unseen, the Cat re-paths at 0.7 every 12 ticks. It reveals within 5.5 blocks, or
                // within 10 blocks (squared 100) after more than 160 unseen ticks.
                if (CatEntity.this.f_19797_ % 12 == 0) m_21573_().m_5624_(target, 0.7D);
                if (revealCooldown == 0 && (distance < 30.25D || (unseenTicks > 160 && distance < 100D)))
                    reveal(target);
            }
        }
    }
}
