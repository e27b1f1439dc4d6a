/*
 * Checks the freeze, trials and stare challenges of /cattest by moving and turning the player with
 * /tp between waits and reading the action-bar lines. Staying still or holding the gaze makes the
 * Cat vanish. Moving or looking away prints a RUN line and moves the Cat to the REVEAL phase or
 * beyond.
 */
package com.fenteria.catinthehat;

import static com.fenteria.catinthehat.TestGame.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8: /cattest freeze, trials and stare. */
class ChallengesTest {
    @Test
    void standingStillThroughTheFreezeMakesHimVanish(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        List<String> freeze = game.run("/cattest freeze", "wait 170");
        // A wait of 170 ticks covers the countdown, the 5-second freeze and its outcome.
        assertTrue(has(freeze, "[actionbar] FREEZE IN 3...") && has(freeze, "[actionbar] FREEZE 5s"));
        assertTrue(has(freeze, "[actionbar] You stayed still. He vanished."));
        assertTrue(game.cats().isEmpty());
    }

    @Test
    void movingMoreThanAFootAfterTheCountdownStartsTheChase(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // The 3-block jump comes right after the freeze starts; the 0.2-block step is made 61
        // ticks in, and the next check shows that it alone prints no YOU MOVED.
        game.run("/tp 0.5 64 0.5", "/cattest freeze", "/tp 3.5 64 0.5", "wait 61", "/tp 3.7 64 0.5", "wait 1");
        assertFalse(has(game.run("wait 1"), "YOU MOVED"));
        // The further 0.05 step to 3.75 must trigger the chase line within 30 ticks.
        List<String> moved = game.run("/tp 3.75 64 0.5", "wait 30");
        assertTrue(has(moved, "[actionbar] YOU MOVED! RUN!"));
        // The Cat must have reached REVEAL, or a later phase, by then.
        assertTrue(game.cat().phase() >= CatEntity.REVEAL);
    }

    @Test
    void trialsStartWithAFreeze(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        List<String> trial = game.run("/cattest trials", "wait 170");
        assertTrue(has(trial, "Final trials enabled."));
        // Trials open with a freeze, numbered as the first of three.
        assertTrue(has(trial, "[actionbar] FINAL TRIAL 1/3: FREEZE!"));
        assertTrue(has(trial, "[actionbar] You stayed still. He vanished."));
    }

    @Test
    void holdingTheStareMakesHimVanishAndLookingAwayStartsTheChase(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        game.run("/tp 0.5 64 0.5 0 0");
        // The player faces yaw 0 here, and 101 ticks let the 5-second stare finish.
        List<String> held = game.run("/cattest stare", "wait 101");
        assertTrue(has(held, "[actionbar] STARE 5s"));
        assertTrue(has(held, "[actionbar] You held your gaze. He vanished."));
        // In the second stare the player turns to yaw 180 after 20 ticks, and the looked-away line
        // must follow within 3 ticks.
        game.run("/cattest stare", "wait 20", "/tp 0.5 64 0.5 180 0");
        assertTrue(has(game.run("wait 3"), "[actionbar] YOU LOOKED AWAY! RUN!"));
    }
}
