// Stand-in for Minecraft 1.20.1's Player (the game is not served here): game mode, messages, immunity in
// creative and spectator.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's Player, creative and spectator players in this stub are immune to every
 * damage source, and eye height stays 1.62 in any pose. The hurt sound ignores the damage type,
 * and the attributes lack attack speed and luck.
 */
public abstract class Player extends LivingEntity {
    private static final SoundEvent HURT = SoundEvent.m_262824_(new ResourceLocation("entity.player.hurt"));
    private static final SoundEvent DEATH = SoundEvent.m_262824_(new ResourceLocation("entity.player.death"));
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level) { super(EntityType.PLAYER, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return AttributeSupplier.builder().add(Attributes.f_22276_).add(Attributes.f_22278_)
                .m_22268_(Attributes.f_22279_, 0.1D).m_22268_(Attributes.f_22281_, 1D);
    }

    public GameType gameMode() { return gameMode; }
    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    public void m_5661_(Component message, boolean actionBar) {}

    @Override
    protected boolean isInvulnerableTo(DamageSource source) { return m_7500_() || m_5833_(); }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions size) { return 1.62F; }

    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return HURT; }

    @Override
    protected SoundEvent m_5592_() { return DEATH; }
}
