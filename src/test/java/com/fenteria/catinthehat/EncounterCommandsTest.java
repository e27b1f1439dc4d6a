/*
 * Runs the /catinthehat encounter, clear and ambient commands in a TestGame. An encounter places a
 * Cat 15 to 37 blocks away, targeting the player in the REVEAL phase and not marked natural, and
 * fails on Peaceful or where there is no ground. Clear removes Cats and reports how many. Ambient
 * music and talk play and stop, but are refused while a Cat is nearby.
 */
package com.fenteria.catinthehat;

import static com.fenteria.catinthehat.TestGame.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: /catinthehat encounter, clear and ambient. */
class EncounterCommandsTest {
    @Test
    void encounterSpawnsAHuntingCatAwayFromThePlayer(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        assertTrue(has(game.run("/catinthehat encounter"), "The Cat is nearby."));
        CatEntity cat = game.cat();
        // Horizontal distance from 0.5, 0.5, using m_20185_ and m_20189_ as the two plane
        // coordinates.
        double distance = Math.hypot(cat.m_20185_() - 0.5D, cat.m_20189_() - 0.5D);
        assertTrue(distance >= 15D && distance <= 37D, "distance " + distance);
        assertEquals(game.player(), cat.m_5448_());
        assertEquals(CatEntity.REVEAL, cat.phase());
        assertFalse(cat.isNaturalEncounter());
        // Hunt music must start on the very next tick.
        assertTrue(has(game.run("wait 1"), "[music] play catinthehat:hunt_music_"));
    }

    @Test
    void encounterFailsOnPeacefulOrWithoutGround(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        String error = "No open ground nearby, or difficulty is Peaceful.";
        assertTrue(has(game.run("/difficulty peaceful", "/catinthehat encounter"), error));
        // Both the Peaceful case and the far spot at 1000 64 1000 must give the same single error
        // text.
        assertTrue(has(game.run("/difficulty normal", "/tp 1000 64 1000", "/catinthehat encounter"), error));
        assertTrue(game.cats().isEmpty());
    }

    @Test
    void clearRemovesAndCountsNearbyCats(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        game.run("/summon catinthehat:cat_in_the_hat 10 64 10", "/summon catinthehat:cat_in_the_hat -10 64 5");
        assertTrue(has(game.run("/catinthehat clear"), "Removed 2 nearby Cat in the Hat entities."));
        assertTrue(game.cats().isEmpty());
    }

    @Test
    void ambientPlaysAndStopsUnlessACatIsNear(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // Ambient music is logged at volume 0.38.
        assertTrue(has(game.run("/catinthehat ambient music", "wait 1"), "[music] play catinthehat:ambient_music volume 0.38"));
        assertTrue(has(game.run("/catinthehat ambient stop", "wait 1"), "[music] stop catinthehat:ambient_music"));
        assertTrue(has(game.run("/catinthehat ambient talk", "wait 1"), "[music] play catinthehat:ambient_talk"));
        // A Cat 100 blocks away is enough to refuse the ambient command, and no music line may
        // appear.
        game.run("/catinthehat ambient stop", "/summon catinthehat:cat_in_the_hat 100 64 0");
        List<String> refused = game.run("/catinthehat ambient music", "wait 1");
        assertTrue(has(refused, "Clear nearby Cats first"));
        assertFalse(has(refused, "[music] play"));
    }
}
