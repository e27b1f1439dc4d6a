/*
 * Sends audio cues from the server to clients over one Forge channel: start, ambient, stop and
 * stopAmbient each build a Cue and pass it through send, which delivers it to a single player. A
 * Cue crosses the wire as kind, encounter id, tick count and volume, and the client hands it to
 * ClientHorrorAudio on its main thread. Encounter cues use the cat's m_20148_() as the id, while
 * ambient cues and their stop share AMBIENT_ID. register must run before any cue is sent.
 */
package com.fenteria.catinthehat;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;

/** Server-to-client channel carrying the mod's streamed audio cues. */
public final class AudioNetwork {
    public static final int ATTACK_A = 0, ATTACK_B = 1, AMBIENT_MUSIC = 2,
        AMBIENT_TALK = 3, STOP = 4, STOP_AMBIENT = 5;
    /**
     * Durations are in ticks at 20 per second: talking is 59*20+14 = 1194 ticks, attack A below is
     * 424 and attack B is 2400+263 = 2663.
     */
    public static final int AMBIENT_MUSIC_TICKS = 30 * 20, AMBIENT_TALK_TICKS = 59 * 20 + 14;
    public static final int ATTACK_A_TICKS = 21 * 20 + 4, ATTACK_B_TICKS = 2 * 60 * 20 + 263;
    private static final UUID AMBIENT_ID = new UUID(0, 0);

    /**
     * Any value other than ATTACK_A, including the non-attack kinds, yields ATTACK_B_TICKS.
     */
    public static int attackDurationTicks(int track) {
        return track == ATTACK_A ? ATTACK_A_TICKS : ATTACK_B_TICKS;
    }

    public static int chooseAttackTrack(RandomSource random) {
        return random.m_188499_() ? ATTACK_A : ATTACK_B;
    }

    /**
     * Client and server both report version "2" and accept only "2", so a peer with another
     * version string fails the channel's acceptance checks.
     */
    private static final net.minecraftforge.network.simple.SimpleChannel CHANNEL =
        net.minecraftforge.network.NetworkRegistry.newSimpleChannel(
            new net.minecraft.resources.ResourceLocation(CatInTheHatMod.MODID, "horror_audio"),
        () -> "2", "2"::equals, "2"::equals);

    private AudioNetwork() {}

    public record Cue(int kind, UUID encounter, int ticks, float volume) {
        /**
         * Write and read order must match field for field; changing one method without the other
         * shifts every later field.
         */
        public void encode(FriendlyByteBuf b) { b.m_130130_(kind); b.m_130077_(encounter); b.m_130130_(ticks); b.writeFloat(volume); }
        public static Cue decode(FriendlyByteBuf b) { return new Cue(b.m_130242_(), b.m_130259_(), b.m_130242_(), b.readFloat()); }
        public void handle(java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx) {
            var context = ctx.get();
            // enqueueWork moves the call onto the main thread, and DistExecutor runs it only on
            // the client, so a dedicated server never loads the client audio class.
            context.enqueueWork(() -> net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(
                net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> com.fenteria.catinthehat.client.ClientHorrorAudio.accept(this)));
            context.setPacketHandled(true);
        }
    }

    public static void register() {
        CHANNEL.registerMessage(0, Cue.class, Cue::encode, Cue::decode, Cue::handle,
                                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Players whose f_8906_ is null are skipped and get no cue.
     */
    public static void send(ServerPlayer player, Cue cue) {
        if (player.f_8906_ != null) CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), cue);
    }

    public static void start(CatEntity cat, int track, int ticks) {
        if (!(cat.m_9236_() instanceof ServerLevel level)) return;
        // Encounter cues play at three quarters of the configured volume: the default 0.75 gives
        // 0.5625.
        float volume = CatConfig.SOUND_VOLUME.get().floatValue() * 0.75f;
        for (ServerPlayer player : level.m_6907_()) {
            // A player must pass m_6084_, fail m_5833_ and m_7500_, and either have m_20280_ below
            // 128*128 = 16384 or be the cat's m_5448_.
            if (player.m_6084_() && !player.m_5833_() && !player.m_7500_()
                    && (cat.m_20280_(player) < 128 * 128 || cat.m_5448_() == player)) {
                send(player, new Cue(track, cat.m_20148_(), ticks, volume));
            }
        }
    }

    public static void stop(CatEntity cat) {
        if (!(cat.m_9236_() instanceof ServerLevel level)) return;
        // Unlike start, this uses a different player list and applies no filters, so every player
        // on it receives the stop.
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_())
            send(player, new Cue(STOP, cat.m_20148_(), 0, 0));
    }

    public static void ambient(ServerPlayer player, boolean talking) {
        // Talking runs 1194 ticks at volume*0.65 and music 600 ticks at volume*0.5; with the
        // default 0.75 these are 0.4875 and 0.375.
        send(player, new Cue(talking ? AMBIENT_TALK : AMBIENT_MUSIC, AMBIENT_ID,
            talking ? AMBIENT_TALK_TICKS : AMBIENT_MUSIC_TICKS,
            CatConfig.SOUND_VOLUME.get().floatValue() * (talking ? 0.65f : 0.5f)));
    }
    public static void stopAmbient(ServerPlayer player) {
        send(player, new Cue(STOP_AMBIENT, AMBIENT_ID, 0, 0));
    }
}
