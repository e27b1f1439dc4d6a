// Stand-in for Minecraft 1.20.1's Monster (the game is not served here): a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Sets movement speed to 0.25 and adds no armor, unlike Minecraft, whose monster attributes leave
 * movement speed at its 0.7 default and include armor.
 */
public abstract class Monster extends Mob {
    protected Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_33035_() {
        return AttributeSupplier.builder().add(Attributes.f_22276_).add(Attributes.f_22278_)
                .m_22268_(Attributes.f_22279_, 0.25D).m_22268_(Attributes.f_22277_, 16D)
                .add(Attributes.f_22282_).add(Attributes.f_22281_);
    }

    @Override
    public SoundSource getSoundSource() { return SoundSource.HOSTILE; }

    @Override
    protected boolean shouldDespawnInPeaceful() { return true; }
}
