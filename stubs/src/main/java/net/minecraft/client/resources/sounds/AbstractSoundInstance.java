// Stand-in for Minecraft 1.20.1's AbstractSoundInstance (the game is not served here): a sound with its settings.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected float f_119573_ = 1F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;
    private final ResourceLocation location;

    /**
     * The source and random are ignored here; the game keeps both, the source choosing which
     * volume slider applies.
     */
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.location = sound.getLocation();
    }

    @Override
    public ResourceLocation getLocation() { return location; }

    @Override
    public float getVolume() { return f_119573_; }

    @Override
    public boolean isLooping() { return f_119578_; }
}
