/*
 * Runs the /cattest hide and seek subcommands and follows a round through the log. Hide plays a
 * looping song and a HIDE countdown while the Cat waits at least 10 blocks off, then a 30-second
 * seek finds an exposed player and starts the chainsaw chase. A player walled in stone survives,
 * the Cat vanishes and the song stops. Hitting the seeker also starts the chase.
 */
package com.fenteria.catinthehat;

import static com.fenteria.catinthehat.TestGame.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.damagesource.DamageSource;

/** Job 7: /cattest hide and seek. */
class HideAndSeekTest {
    @Test
    void hideCountsDownAndTheSeekerFindsAVisiblePlayer(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // 100 ticks cover the countdown at least from 10s down to 6s.
        List<String> hiding = game.run("/cattest hide", "wait 100");
        CatEntity cat = game.cat();
        assertTrue(has(hiding, "[music] play catinthehat:hide_seek_song volume 0.75 looping"));
        assertTrue(has(hiding, "[actionbar] HIDE! 10s") && has(hiding, "[actionbar] HIDE! 6s"));
        assertTrue(Math.sqrt(cat.m_20280_(game.player())) >= 10D);
        // The further 700 ticks reach the seek stage and its finding of the player.
        List<String> seeking = game.run("wait 700");
        assertTrue(has(seeking, "[actionbar] HIDE & SEEK 30s"));
        assertTrue(has(seeking, "[actionbar] FOUND YOU! RUN!"));
        assertTrue(has(seeking, "[sound] catinthehat:chainsaw_engine"));
    }

    @Test
    void aHiddenPlayerSurvivesAndTheSongStops(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // Encases the player in stone, leaving only a two-block air pocket at 0 64 0 and 0 65 0.
        game.run("/fill -2 63 -2 2 67 2 stone", "/fill 0 64 0 0 65 0 air", "/tp 0.5 64 0.5");
        // 805 ticks run past the whole round, so the survival line, the vanish and the song's stop
        // all fall inside this log.
        List<String> round = game.run("/cattest hide", "wait 805");
        assertTrue(has(round, "[actionbar] You survived hide and seek!"));
        assertTrue(has(round, "[sound] catinthehat:vanish"));
        assertTrue(has(round, "[music] stop catinthehat:hide_seek_song"));
        assertTrue(game.cats().isEmpty());
    }

    @Test
    void hittingTheSeekerStartsTheChase(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        game.run("/cattest seek", "wait 20");
        CatEntity cat = game.cat();
        // The hit from the player must be accepted, and it alone turns the seek into a chase.
        assertTrue(cat.m_6469_(new DamageSource(game.player()), 1F));
        List<String> chase = game.run("/cattest status", "wait 30");
        assertTrue(has(chase, "Cat event: FOUND"));
        assertTrue(cat.phase() == CatEntity.REVEAL || cat.phase() == CatEntity.CHASE);
        assertTrue(has(chase, "[sound] catinthehat:chainsaw_engine"));
    }
}
