/*
 * Plays one cue from the server at a time on the client. accept validates a cue, picks its sound,
 * caps its length and volume, and replaces whatever was playing. clear always resets the shared
 * fields active, attackId and activeLevel together. Attack cues keep their encounter id, so only a
 * matching STOP ends them, while ambient cues give way to attacks and to living cats within 128
 * blocks. tick does the same checks on each client tick, and HideSeekClientSound gets the first
 * look at every cue and every tick.
 */
package com.fenteria.catinthehat.client;

import com.fenteria.catinthehat.AudioNetwork;
import com.fenteria.catinthehat.CatEntity;
import com.fenteria.catinthehat.CatInTheHatMod;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "catinthehat", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientHorrorAudio {
    private ClientHorrorAudio() {}

    /**
     * The cue now playing, or null.
     */
    private static CueSound active;
    /**
     * Encounter id of an attack cue; null for ambient cues.
     */
    private static UUID attackId;
    /**
     * World the cue began in, compared by identity to notice a world change.
     */
    private static Object activeLevel;

    private static void clear() {
        if (active != null) {
            // Stops the sound before the reference is dropped, so nothing keeps playing untracked.
            Minecraft.m_91087_().m_91106_().m_120399_(active);
        }
        active = null;
        attackId = null;
        activeLevel = null;
    }

    public static void accept(AudioNetwork.Cue msg) {
        // The hide-and-seek handler may take the cue; if it does, nothing below runs.
        if (HideSeekClientSound.onCue(msg)) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        if (msg.kind() == AudioNetwork.STOP_AMBIENT) {
            // An ambient stop is ignored while an attack plays.
            if (attackId == null) {
                clear();
            }
            return;
        }
        if (msg.kind() == AudioNetwork.STOP) {
            // Only the attack with the same encounter id is stopped.
            if (msg.encounter().equals(attackId)) {
                clear();
            }
            return;
        }
        if (client.f_91073_ == null || client.f_91074_ == null || !client.f_91074_.m_6084_()) {
            return;
        }
        // Accepts kinds from 0 up to AMBIENT_TALK with a finite volume.
        if (msg.kind() < 0 || msg.kind() > AudioNetwork.AMBIENT_TALK
                || !Float.isFinite(msg.volume())) {
            return;
        }
        // Kinds up to ATTACK_B count as attack cues.
        boolean attack = msg.kind() <= AudioNetwork.ATTACK_B;
        // Ambient cues are suppressed while an attack plays or a cat is nearby
        if (!attack && (attackId != null
                || !client.f_91073_.m_6443_(CatEntity.class,
                client.f_91074_.m_20191_().m_82400_(128D), LivingEntity::m_6084_).isEmpty())) {
            return;
        }
        // Clears first, so a new cue always replaces the old one.
        clear();
        SoundEvent sound;
        switch (msg.kind()) {
            case AudioNetwork.ATTACK_A -> sound = CatInTheHatMod.HUNT_MUSIC_A.get();
            case AudioNetwork.ATTACK_B -> sound = CatInTheHatMod.HUNT_MUSIC_B.get();
            case AudioNetwork.AMBIENT_MUSIC -> sound = CatInTheHatMod.AMBIENT_MUSIC.get();
            default -> sound = CatInTheHatMod.AMBIENT_TALK.get();
        }
        // Attack length is capped by both 1224 ticks and the attack's own duration; ambient kinds
        // use their fixed limits.
        int maximum = attack ? Math.min(
                1224, AudioNetwork.attackDurationTicks(msg.kind()))
                : msg.kind() == AudioNetwork.AMBIENT_MUSIC
                ? AudioNetwork.AMBIENT_MUSIC_TICKS : AudioNetwork.AMBIENT_TALK_TICKS;
        // The requested ticks are held between 1 and the cap, e.g. 2000 against a cap of 1224
        // gives 1224, and 0 gives 1.
        active = new CueSound(sound, Math.max(1,
                Math.min(maximum, msg.ticks())), Math.max(0F, Math.min(1F, msg.volume())));
        attackId = attack ? msg.encounter() : null;
        activeLevel = client.f_91073_;
        client.m_91106_().m_120367_(active);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        HideSeekClientSound.clientTick();
        // The hide-and-seek tick runs in both phases; the checks below run only at END.
        if (event.phase != TickEvent.Phase.END || active == null) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        // Ends the cue after a world change, when the player is gone or dead, or once the sound
        // reports it has stopped.
        if (client.f_91073_ != activeLevel || client.f_91074_ == null
                || !client.f_91074_.m_6084_() || active.m_7801_()) {
            clear();
            return;
        }
        // An ambient cue is cut as soon as a living cat comes within range; attacks go on.
        if (attackId == null && !client.f_91073_.m_6443_(CatEntity.class,
                client.f_91074_.m_20191_().m_82400_(128D), LivingEntity::m_6084_).isEmpty()) {
            clear();
        }
    }

    /**
     * A sound that counts its own ticks and stops itself when they run out.
     */
    private static final class CueSound extends AbstractTickableSoundInstance {
        private int remaining;

        CueSound(SoundEvent sound, int ticks, float volume) {
            super(sound, SoundSource.HOSTILE, RandomSource.m_216327_());
            this.remaining = ticks;
            this.f_119573_ = volume;
            this.f_119578_ = false;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            // No attenuation and zeroed coordinates keep the volume independent of where the
            // player stands.
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119575_ = this.f_119576_ = this.f_119577_ = 0D;
        }

        @Override
        public void m_7788_() {
            // Counts down once per tick, e.g. 1 tick stops on the first tick.
            if (--remaining <= 0) {
                m_119609_();
            }
        }
    }
}
