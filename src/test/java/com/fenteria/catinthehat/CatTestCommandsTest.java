/*
 * Runs the /cattest subcommands through a TestGame and checks their chat lines, sounds and Cat
 * state. Chase puts the Cat in the CHASE phase with the FOUND event and the chainsaw sound until
 * stop removes it. Each sound subcommand plays its own sound, bare /cattest prints help, and stalk
 * leaves the Cat at stalking stage 1.
 */
package com.fenteria.catinthehat;

import static com.fenteria.catinthehat.TestGame.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9: /cattest chase, the test sounds, status, stop, help and stalk. */
class CatTestCommandsTest {
    @Test
    void chaseRunsUntilStopped(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        List<String> chase = game.run("/cattest chase", "wait 30");
        assertTrue(has(chase, "Chase started: chainsaw should play and be visible."));
        assertTrue(has(chase, "[sound] catinthehat:chainsaw_engine hostile volume 0.85"));
        assertEquals(CatEntity.CHASE, game.cat().phase());
        assertTrue(has(game.run("/cattest status"), "Cat event: FOUND"));
        // The Cat is held in a local so that isRemoved can still be checked once stop has taken it
        // out, after which status finds no Cat.
        CatEntity cat = game.cat();
        assertTrue(has(game.run("/cattest stop"), "Cat test stopped; test entity removed."));
        assertTrue(cat.isRemoved());
        // A second stop has no test left to end and replies with a message rather than failing.
        assertTrue(has(game.run("/cattest stop"), "No active Cat test for you."));
        assertTrue(has(game.run("/cattest status"), "No Cat nearby."));
    }

    @Test
    void soundTestsPlayEachSound(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // Each pair is a subcommand and the sound id text expected after the namespace; plain
        // laugh is matched only on the laugh_ prefix, so any laugh_ sound passes.
        for (String[] test : new String[][] { { "chainsaw", "chainsaw_engine hostile" }, { "laughvillain", "laugh_villain ambient" },
                { "laughcreepy", "laugh_creepy ambient" }, { "laughextra", "laugh_extra ambient" }, { "laugh", "laugh_" } })
            assertTrue(has(game.run("/cattest " + test[0]), "[sound] catinthehat:" + test[1]), test[0]);
    }

    @Test
    void helpAndStalk(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        assertTrue(has(game.run("/cattest"), "/cattest window | door | hide"));
        assertTrue(has(game.run("/cattest stalk"), "Stalking test started: 10 -> 20 -> 30 blocks"));
        // Stage 1 is the first of the three distances the stalk command announces.
        assertEquals(1, StalkingSupplement.stage(game.cat()));
    }
}
