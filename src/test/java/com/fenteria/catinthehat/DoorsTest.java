/*
 * Builds a closed stone room with an oak door in its north wall and sends a Cat at the player from
 * outside. A chasing Cat tears the door down over 40 ticks, logging breaking progress and level
 * events. The door stays when the TEAR_DOORS setting or the mobGriefing game rule is off. In a
 * wall with a one-block-high gap, the Cat crawls through with a smaller box and stands up
 * afterwards.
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

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/** Job 5: tearing closed doors during a chase, and crawling through one-block-high gaps. */
class DoorsTest {
    /**
     * The door's lower block, in the room's north wall.
     */
    private static final BlockPos DOOR = new BlockPos(0, 64, -3);

    /**
     * Hollows a 5 by 5 by 3 air space inside a stone shell roofed at y 67, places the door at z -3
     * and puts the player in the middle.
     */
    private static TestGame house(Path dir) {
        TestGame game = TestGame.start(dir);
        game.run("/fill -3 64 -3 3 66 3 stone", "/fill -2 64 -2 2 66 2 air", "/fill -3 67 -3 3 67 3 stone",
                "/setblock 0 64 -3 oak_door", "/tp 0.5 64 0.5");
        return game;
    }

    @Test
    void chasingCatTearsDownAClosedDoorOnItsFortiethTick(@TempDir Path dir) {
        TestGame game = house(dir);
        game.run("/summon catinthehat:cat_in_the_hat 0.5 64 -14.5");
        CatEntity cat = game.cat();
        // Ticks one at a time, up to 300, until the Cat starts tearing, so the waits below count
        // from the tear's first tick.
        for (int tick = 0; tick < 300 && !cat.isTearingDoor(); tick++) game.run("wait 1");
        // Tick 39 of the tear still shows the door standing with progress 9 and event 1019; the
        // single tick after it, the fortieth, logs 1021 and leaves both door positions empty.
        List<String> tearing = game.run("wait 38");
        assertEquals(Blocks.OAK_DOOR, game.level().m_8055_(DOOR).m_60734_());
        assertTrue(has(tearing, "[block] breaking 0 64 -3 progress 9"));
        assertTrue(has(tearing, "[event] 1019 at 0 64 -3"));
        List<String> torn = game.run("wait 1");
        assertTrue(has(torn, "[event] 1021 at 0 64 -3"));
        assertTrue(game.level().m_8055_(DOOR).m_60795_() && game.level().m_8055_(DOOR.m_6630_(1)).m_60795_());
        assertFalse(cat.isTearingDoor());
    }

    @Test
    void doorsStandWithoutTearDoorsOrMobGriefing(@TempDir Path dir) {
        // Each pass uses its own world directory and turns off only the setting it names.
        for (String setting : new String[] { "tearDoors", "mobGriefing" }) {
            TestGame game = house(dir.resolve(setting));
            // TEAR_DOORS is false only in the tearDoors pass, and mobGriefing is false only in the
            // mobGriefing pass.
            CatConfig.TEAR_DOORS.set(!setting.equals("tearDoors"));
            game.run("/gamerule mobGriefing " + !setting.equals("mobGriefing"));
            List<String> chase = game.run("/summon catinthehat:cat_in_the_hat 0.5 64 -14.5", "wait 300");
            // Restored before asserting so a failure cannot leave door tearing off for later
            // tests.
            CatConfig.TEAR_DOORS.set(true);
            assertFalse(has(chase, "[block] breaking"), setting);
            assertEquals(Blocks.OAK_DOOR, game.level().m_8055_(DOOR).m_60734_(), setting);
        }
    }

    @Test
    void catCrawlsThroughAOneBlockGapAndStandsUpAfter(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // A 13-wide stone wall from y 64 to 67 at z -3, with air only at 0 64 -3, leaves a gap one
        // block high.
        game.run("/fill -6 64 -3 6 67 -3 stone", "/setblock 0 64 -3 air", "/tp 0.5 64 0.5",
                "/summon catinthehat:cat_in_the_hat 0.5 64 -14.5");
        CatEntity cat = game.cat();
        boolean crawledThrough = false;
        // Runs until m_20189_ reaches -1.5 or 300 ticks pass; each tick the Cat stands in the gap
        // block it must be crawling with a 0.78 by 0.96 box, and any such tick that fails ends the
        // loop with the flag false.
        for (int tick = 0; tick < 300 && cat.m_20189_() < -1.5D; tick++) {
            game.run("wait 1");
            if (cat.m_20183_().equals(new BlockPos(0, 64, -3))) {
                crawledThrough = cat.isCrawling() && cat.getBbHeight() == 0.96F && cat.getBbWidth() == 0.78F;
                if (!crawledThrough) break;
            }
        }
        assertTrue(crawledThrough);
        game.run("wait 40");
        assertFalse(cat.isCrawling());
        // After 40 ticks it is back to the full 2.95 height the entity type registers.
        assertEquals(2.95F, cat.getBbHeight());
    }
}
