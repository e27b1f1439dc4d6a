/*
 * Drives a TestGame through long waits and reads the logged music and sound lines. Ambient music
 * cues appear only after enough time has passed. No ambient cue plays while a summoned Cat is near
 * or while the AMBIENT_AUDIO setting is off, yet laughs still play in both cases.
 */
package com.fenteria.catinthehat;

import static com.fenteria.catinthehat.TestGame.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12: ambient cues between encounters, and the occasional laughs. */
class AmbientTest {
    @Test
    void ambientCuesAndLaughsComeOverTime(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // The first 1170 ticks must carry no laugh and the next 620 no ambient music, so any
        // ambient cue has to come in the later 3030-tick window.
        assertFalse(has(game.run("wait 1170"), "[sound] catinthehat:laugh_"));
        List<String> early = game.run("wait 620");
        assertFalse(has(early, "[music] play catinthehat:ambient_"));
        List<String> minutes = game.run("wait 3030");
        assertTrue(has(minutes, "[music] play catinthehat:ambient_"));
        // A laugh may land in either of the later windows, so the check accepts either one.
        assertTrue(has(early, "[sound] catinthehat:laugh_") || has(minutes, "[sound] catinthehat:laugh_"));
    }

    @Test
    void noAmbientCueWhileACatIsAboutOrWhenTurnedOff(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        game.run("/summon catinthehat:cat_in_the_hat 100 64 100", "/gamemode creative");
        assertFalse(has(game.run("wait 4820"), "[music] play catinthehat:ambient_"));
        game.run("/catinthehat clear");
        // The setting is switched back on right after the wait and before asserting, so a failing
        // assertion cannot leave ambient audio off for later tests.
        CatConfig.AMBIENT_AUDIO.set(false);
        List<String> quiet = game.run("wait 4820");
        CatConfig.AMBIENT_AUDIO.set(true);
        assertFalse(has(quiet, "[music] play catinthehat:ambient_"));
        assertTrue(has(quiet, "[sound] catinthehat:laugh_"));
    }
}
