/*
 * Tests /catstalktest and the stalking a natural Cat does by itself. The sequence puts the Cat
 * about 10, then 20, then 30 blocks away, each phase lasting longer, and ends with the vanish
 * sound. Coming within five blocks removes him, and the bare command prints its usage. A natural
 * Cat rolled into stage 1 reaches stage 2 after 100 waits.
 */
package com.fenteria.catinthehat;

import static com.fenteria.catinthehat.TestGame.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10: /catstalktest and the unforced teleport stalking. */
class StalkingTest {
    /**
     * The square root of m_20280_ to the player. The asserts allow 1.6 either side of the target
     * distance.
     */
    private static double distance(TestGame game) { return Math.sqrt(game.cat().m_20280_(game.player())); }

    @Test
    void sequenceStepsBackTenBlocksAtATimeThenVanishes(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        assertTrue(has(game.run("/catstalktest sequence"), "Stalking test started: 10 -> 20 -> 30 blocks"));
        assertEquals(10D, distance(game), 1.6D);
        // The phase lengths are traced by the waits: after 100 it is phase 2, after 200 more phase
        // 3, and after 300 more the vanish sound, with no test left running.
        assertTrue(has(game.run("wait 100", "/catstalktest status"), "Stalking phase 2 (20 blocks)"));
        assertEquals(20D, distance(game), 1.6D);
        assertTrue(has(game.run("wait 200", "/catstalktest status"), "Stalking phase 3 (30 blocks)"));
        assertTrue(has(game.run("wait 300"), "[sound] catinthehat:vanish"));
        assertTrue(has(game.run("/catstalktest status"), "No active stalking test."));
    }

    @Test
    void comingWithinFiveBlocksMakesHimVanish(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        game.run("/catstalktest 20");
        CatEntity cat = game.cat();
        // Moves the player 4 along x from the Cat, inside the five-block limit. One wait lets the
        // Cat react.
        game.run("/tp " + (cat.m_20185_() + 4D) + " 64 " + cat.m_20189_(), "wait 1");
        assertTrue(cat.isRemoved());
    }

    @Test
    void bareCommandHelpsAndStopNeedsATest(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        assertTrue(has(game.run("/catstalktest"), "/catstalktest sequence | 10 | 20 | 30 | status | stop"));
        // Without a running test, stop only reports that none is active.
        assertTrue(has(game.run("/catstalktest stop"), "No active stalking test."));
        game.run("/catstalktest 30");
        assertEquals(30D, distance(game), 1.6D);
        CatEntity cat = game.cat();
        List<String> stopped = game.run("/catstalktest stop");
        assertTrue(has(stopped, "Stalking test stopped."));
        // Stopping a test also removes the Cat it summoned.
        assertTrue(cat.isRemoved());
    }

    @Test
    void aNaturalCatMayStalkByTeleportingOnItsOwn(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // natural() resummons until the status shows stalking stage 1, because the stage is rolled
        // once for each Cat.
        CatEntity cat = game.natural(0.5D, 30.5D, "stalking stage 1");
        assertEquals(10D, distance(game), 1.6D);
        game.run("wait 100");
        assertEquals(2, StalkingSupplement.stage(cat));
        assertEquals(20D, distance(game), 1.6D);
    }
}
