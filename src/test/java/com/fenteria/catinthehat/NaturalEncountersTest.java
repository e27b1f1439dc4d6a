/*
 * Tests the natural encounter schedule that EncounterSchedule keeps for a level. It checks that no
 * Cat appears before the initial grace ends and none spawns on peaceful, with mob spawning off, or
 * with CatConfig.NATURAL_ENCOUNTERS false. It also checks that the schedule and the active Cat
 * come back after a stop and a restart on the same world folder, and that natural Cats play the
 * events the status command reports. Each test drives a TestGame with console lines and reads back
 * what it printed.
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

/** Job 11: natural encounters on the Overworld schedule, their events, and the schedule kept across a restart. */
class NaturalEncountersTest {
    @Test
    void aNaturalCatComesAfterTheGraceAndNotBefore(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        EncounterSchedule schedule = EncounterSchedule.get(game.level());
        assertEquals(EncounterSchedule.INITIAL_GRACE, schedule.graceUntil());
        // The world has only run its first wait 1, so waiting nextEncounter - 25 stops about 25
        // short of the scheduled point, and no Cat may be added yet. The following wait of 45
        // passes that point by about 20.
        assertFalse(has(game.run("wait " + (schedule.nextEncounter() - 25)), "[entity] added catinthehat"));
        assertTrue(has(game.run("wait 45"), "[entity] added catinthehat:cat_in_the_hat"));
        CatEntity cat = game.cat();
        assertTrue(cat.isNaturalEncounter());
        // The natural Cat's m_5448_ must already be the player, although no command has set it.
        assertEquals(game.player(), cat.m_5448_());
        assertTrue(schedule.active());
        TestGame.dismiss(cat);
        // Dismissing the Cat ends the active encounter, and the next one must be scheduled at
        // least 6000 past the level's current m_46467_ value.
        assertFalse(schedule.active());
        assertTrue(schedule.nextEncounter() > game.level().m_46467_() + 5999);
    }

    @Test
    void noNaturalCatOnPeacefulWithoutMobSpawningOrWhenTurnedOff(@TempDir Path dir) {
        for (String setting : new String[] { "/difficulty peaceful", "/gamerule doMobSpawning false", "naturalEncounters" }) {
            // Each setting gets its own world folder, named from the setting with slashes and
            // spaces turned into underscores, so the three runs never load a shared saved
            // schedule.
            TestGame game = TestGame.start(dir.resolve(setting.replace('/', '_').replace(' ', '_')));
            // The config flag is false only in the naturalEncounters case. The other two cases
            // leave it on and block spawns through the console line run next.
            CatConfig.NATURAL_ENCOUNTERS.set(!setting.equals("naturalEncounters"));
            game.run(setting);
            List<String> day = game.run("wait 36100");
            // The static flag is restored before the assertion, so a failing case cannot leave
            // encounters off for later tests.
            CatConfig.NATURAL_ENCOUNTERS.set(true);
            assertFalse(has(day, "[entity] added catinthehat"), setting);
        }
    }

    @Test
    void theScheduleIsKeptAcrossARestart(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        EncounterSchedule schedule = EncounterSchedule.get(game.level());
        // The wait is measured from the current m_46467_ value, ending 20 past nextEncounter so
        // the Cat exists before the stop.
        game.run("wait " + (schedule.nextEncounter() + 20 - game.level().m_46467_()));
        CatEntity cat = game.cat();
        long grace = schedule.graceUntil(), next = schedule.nextEncounter();
        game.run("stop");
        // The same dir is started again, so the saved world and its schedule are loaded rather
        // than created.
        TestGame restarted = TestGame.start(dir);
        EncounterSchedule loaded = EncounterSchedule.get(restarted.level());
        assertEquals(grace, loaded.graceUntil());
        assertEquals(next, loaded.nextEncounter());
        assertTrue(loaded.active());
        // An equal m_20148_ shows that the loaded Cat is the saved one and not a fresh spawn.
        assertEquals(cat.m_20148_(), restarted.cat().m_20148_());
        assertTrue(restarted.cat().isNaturalEncounter());
    }

    @Test
    void naturalCatsPlayTheEvents(@TempDir Path dir) {
        TestGame game = KnockingTest.house(dir);
        for (String event : new String[] { "Cat event: WINDOW", "HIDE! You have 10 seconds.", "FREEZE! Stay completely still." })
            TestGame.dismiss(game.natural(0.5D, 30.5D, event));
        // STARE is only looked for once the time is set to 7300, and FINAL TRIAL 1/3 only at
        // 80000. Each event is reached by natural() retrying until the status text matches.
        game.level().setGameTime(7300L);
        TestGame.dismiss(game.natural(0.5D, 30.5D, "Cat event: STARE"));
        game.level().setGameTime(80000L);
        game.natural(0.5D, 30.5D, "FINAL TRIAL 1/3");
    }
}
