/*
 * Writes config/catinthehat-common.toml before the game starts, then checks that each CatConfig
 * value matches the file. The out-of-range soundVolume 3.0 must come back as 0.75, both in memory
 * and in the file as rewritten.
 */
package com.fenteria.catinthehat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: config/catinthehat-common.toml is what CatConfig returns; an out-of-range value falls back. */
class SettingsTest {
    /**
     * One static folder serves the whole class. The config file must sit in it before start
     * launches the game on it.
     */
    @TempDir
    static Path dir;

    @Test
    void configFileValuesReachCatConfig() throws Exception {
        Path file = dir.resolve("config/catinthehat-common.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                [encounters]
                naturalEncounters = false
                unseenRepositioning = false
                tearDoors = false
                [effects]
                ambientAudio = false
                darknessEffect = false
                soundVolume = 3.0
                """);
        // Start only after the file is written, since the asserts expect its values to be loaded.
        TestGame.start(dir);

        assertFalse(CatConfig.NATURAL_ENCOUNTERS.get());
        assertFalse(CatConfig.REPOSITION.get());
        assertFalse(CatConfig.TEAR_DOORS.get());
        assertFalse(CatConfig.AMBIENT_AUDIO.get());
        assertFalse(CatConfig.DARKNESS.get());
        assertEquals(0.75D, CatConfig.SOUND_VOLUME.get());
        String rewritten = Files.readString(file);
        // The file is rewritten with the fallback volume while the valid values, such as
        // tearDoors, stay as written.
        assertTrue(rewritten.contains("soundVolume = 0.75"), rewritten);
        assertTrue(rewritten.contains("tearDoors = false"), rewritten);
    }
}
