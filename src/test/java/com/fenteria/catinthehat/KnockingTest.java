/*
 * Builds a small stone house with a glass block, a glass pane and an oak door in its walls, then
 * runs /cattest window and door inside it. Window knocking stops ambient music and places a
 * shortened Cat just outside a window, facing in, until the player walks up to it. Door knocking
 * stops hunt music, places the Cat outside the door, and ends with a vanish on its own. With no
 * window or door nearby, both commands report an error.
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

/** Job 6: /cattest window and door. */
class KnockingTest {
    /** A stone house with a glass window west, a glass pane east and an oak door north; the player inside. */
    static TestGame house(Path dir) {
        TestGame game = TestGame.start(dir);
        // The walls stand at plus and minus 4, so the interior runs from -3 to 3, and the player
        // starts at yaw 90.
        game.run("/fill -4 64 -4 4 67 4 stone", "/fill -3 64 -3 3 67 3 air", "/fill -4 68 -4 4 68 4 stone",
                "/setblock -4 65 0 glass", "/setblock 4 65 0 glass_pane", "/setblock 0 64 -4 oak_door", "/tp 0.5 64 0.5 90 0");
        return game;
    }

    @Test
    void windowKnockingStopsMusicAndVanishesWhenApproached(@TempDir Path dir) {
        TestGame game = house(dir);
        // Ambient music is started first so the knock can be seen stopping it.
        game.run("/catinthehat ambient music", "wait 1");
        List<String> knocking = game.run("/cattest window", "wait 1");
        CatEntity cat = game.cat();
        assertTrue(has(knocking, "knocking started"));
        assertTrue(has(knocking, "[sound] catinthehat:window_knock hostile volume 1.00"));
        assertTrue(has(knocking, "[music] stop catinthehat:ambient_music"), String.join("\n", knocking));
        // Either window may be chosen, so the absolute value of m_20185_ is checked against 4.55,
        // just outside a wall, with m_20189_ at 0.5.
        assertTrue(Math.abs(Math.abs(cat.m_20185_()) - 4.55D) < 0.01D && Math.abs(cat.m_20189_() - 0.5D) < 0.01D, cat.toString());
        assertEquals(1.95F, cat.getBbHeight());
        // The yaw depends on the side: -90 on the west side, 90 on the east.
        assertEquals(cat.m_20185_() < 0D ? -90F : 90F, cat.getYRot(), 0.1F);
        game.run("wait 100");
        // Left alone for 100 ticks, the window Cat stays.
        assertFalse(cat.isRemoved());
        // Stepping to x -2.5 or 3.5, beside whichever window was chosen, removes the Cat within
        // one tick.
        game.run("/tp " + (cat.m_20185_() < 0D ? -2.5 : 3.5) + " 64 0.5", "wait 1");
        assertTrue(cat.isRemoved());
    }

    @Test
    void doorKnockingEndsByItself(@TempDir Path dir) {
        TestGame game = house(dir);
        List<String> knocking = game.run("/cattest door", "wait 1");
        CatEntity cat = game.cat();
        assertTrue(has(knocking, "[sound] catinthehat:door_knock"));
        assertTrue(has(knocking, "[music] stop catinthehat:hunt_music_"));
        // The door sits in the north wall at z -4, so m_20189_ below -4 puts the Cat outside it.
        assertTrue(cat.m_20189_() < -4D, cat.toString());
        // The door Cat vanishes by itself within 200 ticks.
        assertTrue(has(game.run("wait 200"), "[sound] catinthehat:vanish"));
        assertTrue(cat.isRemoved());
    }

    @Test
    void noWindowOrDoorNearbyIsAnError(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        // Without a house nearby, each command replies with its own error text.
        assertTrue(has(game.run("/cattest window"), "No safe spot outside a nearby window."));
        assertTrue(has(game.run("/cattest door"), "No safe spot outside a nearby door."));
    }
}
