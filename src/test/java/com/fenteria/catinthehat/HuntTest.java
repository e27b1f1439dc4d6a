/*
 * Places Cats around the player with TestGame.stalker or /summon and checks the hunt's phases by
 * waiting and reading the log. A watched Cat stays put, laughs and reveals; an unseen one creeps
 * closer and reveals with darkness; a hit reveals at once. A chase kills the player and starts the
 * kill grace. A walled-in player gets the Cat moved closer unless repositioning is off. The hunt
 * ends in a vanish at huntEnd, and a saved Cat reloads its tags.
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

import net.minecraft.world.damagesource.DamageSource;

/** Job 4: stalk, watch, reveal, chase, reposition, vanish, kill, and the Cat's saved tags. */
class HuntTest {
    @Test
    void watchedCatFreezesLaughsThenReveals(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        CatEntity cat = game.stalker(0.5D, 20.5D);
        List<String> watched = game.run("wait 30");
        assertEquals(CatEntity.WATCH, cat.phase());
        assertTrue(has(watched, "[sound] catinthehat:laugh hostile"));
        // m_20189_ must still read 20.5 after 30 ticks, so a watched Cat does not advance.
        assertEquals(20.5D, cat.m_20189_(), 0.01D);
        List<String> revealed = game.run("wait 190");
        assertEquals(CatEntity.REVEAL, cat.phase());
        assertTrue(has(revealed, "[sound] catinthehat:reveal"));
        assertTrue(has(revealed, "[music] play catinthehat:hunt_music_"));
        // Once revealed, huntEnd lies in the future.
        assertTrue(cat.huntEnd() > game.level().m_46467_());
    }

    @Test
    void unseenCatCreepsUpAndRevealsUpClose(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        CatEntity cat = game.stalker(0.5D, -12.5D);
        game.run("wait 40");
        assertEquals(CatEntity.STALK, cat.phase());
        // Creeping shows as m_20189_ rising above -12 from the start at -12.5.
        assertTrue(cat.m_20189_() > -12D, "crept to " + cat.m_20189_());
        List<String> revealed = game.run("wait 160");
        assertTrue(cat.phase() >= CatEntity.REVEAL);
        // Up close the reveal gives the player darkness for 45 ticks.
        assertTrue(has(revealed, "[effect] minecraft:darkness for 45 ticks"));
    }

    @Test
    void playerHitRevealsAStalkingCat(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        CatEntity cat = game.stalker(0.5D, -20.5D);
        // The log read after restoring 0.75 still shows volume 0.40, so the reveal sound's volume
        // is fixed at the moment of the hit.
        CatConfig.SOUND_VOLUME.set(0.4D);
        assertTrue(cat.m_6469_(new DamageSource(game.player()), 1F));
        CatConfig.SOUND_VOLUME.set(0.75D);
        assertEquals(CatEntity.REVEAL, cat.phase());
        assertEquals(game.player(), cat.m_5448_());
        assertTrue(has(game.run(), "[sound] catinthehat:reveal hostile volume 0.40"));
    }

    @Test
    void chaseKillsThePlayerAndStartsTheKillGrace(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // A second Cat far off at 60.5, 60.5 must also be removed once the player dies.
        CatEntity other = game.stalker(60.5D, 60.5D);
        game.run("/summon catinthehat:cat_in_the_hat 0.5 64 -10.5");
        // The summoned Cat is taken as the second entry of game.cats(), after the stalker.
        CatEntity cat = game.cats().get(1);
        // Darkness is turned off for this chase and switched back on before asserting, and the log
        // must then show no darkness effect.
        CatConfig.DARKNESS.set(false);
        List<String> chase = game.run("wait 300");
        CatConfig.DARKNESS.set(true);
        assertFalse(has(chase, "[effect] minecraft:darkness"));
        assertTrue(has(chase, "[sound] catinthehat:chainsaw_engine"));
        assertTrue(TestGame.count(chase, "[sound] minecraft:entity.player.hurt") >= 2);
        assertTrue(has(chase, "[sound] minecraft:entity.player.death"));
        assertTrue(cat.isRemoved() && other.isRemoved());
        // Remaining grace must exceed 11000 and not exceed KILL_GRACE, which leaves room for the
        // ticks that passed since the death.
        long grace = EncounterSchedule.get(game.level()).graceUntil() - game.level().m_46467_();
        assertTrue(grace > 11000 && grace <= EncounterSchedule.KILL_GRACE, "grace " + grace);
    }

    @Test
    void hiddenTargetGetsTheCatBehindItUnlessRepositioningIsOff(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // A stone box 43 blocks wide encloses the player at yaw 0, and the Cat is summoned outside
        // its wall at z -40.5.
        game.run("/fill -22 64 -22 22 67 22 stone", "/fill -21 64 -21 21 66 21 air", "/tp 0.5 64 0.5 0 0");
        CatConfig.REPOSITION.set(false);
        game.run("/summon catinthehat:cat_in_the_hat 0.5 64 -40.5", "wait 250");
        // With REPOSITION off, the Cat is still beyond the wall after 250 ticks.
        assertTrue(game.cat().m_20189_() < -22D);
        CatConfig.REPOSITION.set(true);
        List<String> moved = game.run("wait 100");
        // With it back on, a vanish sound is logged within 100 ticks at 0.50 64.00 -7.50, 8 blocks
        // from the player inside the box.
        assertTrue(has(moved, "[sound] catinthehat:vanish hostile volume 0.52 pitch 0.70 at 0.50 64.00 -7.50"));
    }

    @Test
    void huntEndsWithTheCatVanishing(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        game.run("/catinthehat encounter", "/gamemode creative");
        CatEntity cat = game.cat();
        // Waits exactly one tick past huntEnd, measured from the current level time.
        List<String> end = game.run("wait " + (cat.huntEnd() - game.level().m_46467_() + 1));
        assertTrue(cat.isRemoved());
        assertTrue(has(end, "[particles] minecraft:large_smoke x12"));
        assertTrue(has(end, "[sound] catinthehat:vanish"));
    }

    @Test
    void aSavedCatLoadsWithItsTags(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        CatEntity cat = game.stalker(0.5D, 20.5D);
        // After beginHunt and 40 ticks, stop saves the world, and restarting from the same
        // directory must bring back the UUID, the natural flag, huntEnd, the CHASE phase and the
        // position, with crawling off.
        cat.beginHunt(game.player());
        game.run("wait 40", "stop");
        CatEntity loaded = TestGame.start(dir).cat();
        assertEquals(cat.m_20148_(), loaded.m_20148_());
        assertTrue(loaded.isNaturalEncounter());
        assertEquals(cat.huntEnd(), loaded.huntEnd());
        assertEquals(CatEntity.CHASE, loaded.phase());
        // Positions are compared by their string forms.
        assertEquals(cat.m_20182_().toString(), loaded.m_20182_().toString());
        assertFalse(loaded.isCrawling());
    }
}
