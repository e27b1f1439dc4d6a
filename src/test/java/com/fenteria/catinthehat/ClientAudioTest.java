/*
 * Sends audio cues straight to the player through AudioNetwork.send and reads the client's music
 * log one tick later, checking how hunt, ambient and hide-and-seek music start and stop. Each cue
 * carries a kind, a Cat UUID, a tick count and volume 0.5. Stops only end music started under the
 * same UUID, and hunt music is cut short of the ticks it asks for. Ambient cues yield to hunts and
 * nearby Cats, and the hide song blocks other cues. All music stops on death or on a new world.
 */
package com.fenteria.catinthehat;

import static com.fenteria.catinthehat.TestGame.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.world.damagesource.DamageSource;

/** Job 13: the client turns the server's cues into music, by ClientHorrorAudio's and HideSeekClientSound's rules. */
class ClientAudioTest {
    /**
     * Sends one cue from the server side and returns the log of the single following tick, where
     * the client's reaction shows.
     */
    private static List<String> cue(TestGame game, int kind, UUID id, int ticks) {
        AudioNetwork.send(game.player(), new AudioNetwork.Cue(kind, id, ticks, 0.5F));
        return game.run("wait 1");
    }

    @Test
    void aRevealStartsHuntMusicOnTheClient(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        assertTrue(has(game.run("/catinthehat encounter", "wait 1"), "[music] play catinthehat:hunt_music_"));
    }

    @Test
    void huntMusicIsCappedAndStopsOnlyForItsOwnCat(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        UUID cat = UUID.randomUUID();
        // B music asked for 5000 ticks must still be playing 1222 ticks after its cue and stopped
        // by 1224, so the request is capped; neither the STOP for another UUID nor STOP_AMBIENT
        // ends it.
        assertTrue(has(cue(game, AudioNetwork.ATTACK_B, cat, 5000), "[music] play catinthehat:hunt_music_b volume 0.50"));
        cue(game, AudioNetwork.STOP, UUID.randomUUID(), 0);
        assertFalse(has(cue(game, AudioNetwork.STOP_AMBIENT, UUID.randomUUID(), 0), "[music] stop"));
        assertFalse(has(game.run("wait 1219"), "[music] stop"));
        assertTrue(has(game.run("wait 2"), "[music] stop catinthehat:hunt_music_b"));
        cue(game, AudioNetwork.ATTACK_A, cat, 5000);
        // hunt_music_a, also asked for 5000 ticks, must stop within 424 ticks of its cue.
        assertTrue(has(game.run("wait 423"), "[music] stop catinthehat:hunt_music_a"));
        cue(game, AudioNetwork.ATTACK_A, cat, 5000);
        // A STOP carrying the same Cat UUID ends the music on the next tick.
        assertTrue(has(cue(game, AudioNetwork.STOP, cat, 0), "[music] stop catinthehat:hunt_music_a"));
    }

    @Test
    void ambientMusicGivesWayToHuntsAndNearbyCats(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        UUID cat = UUID.randomUUID(), ambient = new UUID(0, 0);
        assertTrue(has(cue(game, AudioNetwork.AMBIENT_MUSIC, ambient, 5000), "[music] play catinthehat:ambient_music"));
        List<String> hunt = cue(game, AudioNetwork.ATTACK_A, cat, 400);
        // A hunt cue stops ambient music and starts hunt music in the same tick.
        assertTrue(has(hunt, "[music] stop catinthehat:ambient_music") && has(hunt, "[music] play catinthehat:hunt_music_a"));
        // While the hunt plays, an ambient talk cue starts nothing; once the hunt's own STOP
        // arrives, the same cue plays.
        assertFalse(has(cue(game, AudioNetwork.AMBIENT_TALK, ambient, 600), "[music] play"));
        cue(game, AudioNetwork.STOP, cat, 0);
        assertTrue(has(cue(game, AudioNetwork.AMBIENT_TALK, ambient, 600), "[music] play catinthehat:ambient_talk"));
        // A Cat summoned 100 blocks away, with the player in creative, stops ambient talk within
        // one tick and blocks ambient music afterwards.
        List<String> near = game.run("/summon catinthehat:cat_in_the_hat 100 64 0", "/gamemode creative", "wait 1");
        assertTrue(has(near, "[music] stop catinthehat:ambient_talk"));
        assertFalse(has(cue(game, AudioNetwork.AMBIENT_MUSIC, ambient, 600), "[music] play"));
    }

    @Test
    void theHideSongSwallowsOtherCuesUntilItsOwnStop(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        UUID cat = UUID.randomUUID();
        // START from HideSeekSongServer plays the song looping at the cue's 0.5 volume.
        assertTrue(has(cue(game, HideSeekSongServer.START, cat, 7200), "[music] play catinthehat:hide_seek_song volume 0.50 looping"));
        // While the song plays, an attack cue and a STOP from another UUID produce no music line
        // at all.
        assertFalse(has(cue(game, AudioNetwork.ATTACK_B, cat, 400), "[music]"));
        assertFalse(has(cue(game, HideSeekSongServer.STOP, UUID.randomUUID(), 0), "[music]"));
        assertTrue(has(cue(game, HideSeekSongServer.STOP, cat, 0), "[music] stop catinthehat:hide_seek_song"));
    }

    @Test
    void musicStopsWhenThePlayerDiesOrLeavesTheWorld(@TempDir Path dir) {
        TestGame game = TestGame.start(dir.resolve("first"));
        cue(game, AudioNetwork.ATTACK_B, UUID.randomUUID(), 2000);
        // Hits the player for 100 damage, and the next tick must stop the hunt music.
        game.player().m_6469_(new DamageSource(null), 100F);
        assertTrue(has(game.run("wait 1"), "[music] stop catinthehat:hunt_music_b"));
        game.run("wait 20");
        cue(game, AudioNetwork.ATTACK_B, UUID.randomUUID(), 2000);
        // After 20 ticks a fresh cue must again leave a track playing in the client's music
        // tracker.
        assertFalse(Minecraft.m_91087_().m_91106_().playing().isEmpty());
        // Starting a second world in another directory must leave no track playing.
        TestGame.start(dir.resolve("second"));
        assertTrue(Minecraft.m_91087_().m_91106_().playing().isEmpty());
    }
}
