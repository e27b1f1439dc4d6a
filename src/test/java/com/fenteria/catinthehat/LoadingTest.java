/*
 * Starts one TestGame and checks what the mod registers. The checks cover the Cat entity type with
 * its size and default attributes, the 19 sound events in its namespace, and the spawn egg, which
 * sits in a creative tab and is tied to the Cat. They also cover the horror_audio channel handling
 * audio cues, GeckoLib being initialised, and both command trees answering.
 */
package com.fenteria.catinthehat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import software.bernie.geckolib.GeckoLib;

/** Job 1: the loader builds the mod and everything it registers. */
class LoadingTest {
    @TempDir
    static Path dir;

    @Test
    void loaderRegistersTheModsContent() {
        TestGame game = TestGame.start(dir);

        var cat = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("catinthehat", "cat_in_the_hat"));
        assertEquals(CatInTheHatMod.CAT.get(), cat);
        // The registered box is 0.85 by 2.95, the full standing size later tests expect after
        // crawling.
        assertEquals(0.85F, cat.getDimensions().width);
        assertEquals(2.95F, cat.getDimensions().height);
        AttributeSupplier attributes = DefaultAttributes.getSupplier(cat);
        // Default attribute values the Cat type is registered with: 64, 0.29, 7 and 48.
        assertEquals(64D, attributes.getValue(Attributes.f_22276_));
        assertEquals(0.29D, attributes.getValue(Attributes.f_22279_));
        assertEquals(7D, attributes.getValue(Attributes.f_22281_));
        assertEquals(48D, attributes.getValue(Attributes.f_22277_));

        List<String> sounds = Stream.of("breath", "reveal", "attack", "step", "hurt", "death", "laugh", "vanish",
                "hunt_music_a", "hunt_music_b", "ambient_music", "ambient_talk", "chainsaw_engine", "window_knock",
                "door_knock", "laugh_villain", "laugh_creepy", "laugh_extra", "hide_seek_song").toList();
        for (String sound : sounds) assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("catinthehat", sound)), sound);
        // Exactly 19 ids exist in the namespace, so the list above covers every sound with none
        // extra.
        assertEquals(19, ForgeRegistries.SOUND_EVENTS.entries().keySet().stream().filter(id -> id.getNamespace().equals("catinthehat")).count());

        // The egg must appear among the display items of the tab keyed f_256731_.
        assertTrue(CreativeModeTabs.tabs().get(CreativeModeTabs.f_256731_).getDisplayItems().contains(CatInTheHatMod.EGG.get()));
        assertEquals(cat, ((net.minecraftforge.common.ForgeSpawnEggItem) CatInTheHatMod.EGG.get()).getType());
        // The horror_audio channel must handle the Cue messages that the audio tests send.
        assertTrue(NetworkRegistry.channels().get(new ResourceLocation("catinthehat", "horror_audio")).handles(AudioNetwork.Cue.class));
        assertTrue(GeckoLib.isInitialized());

        // Subscribers on the Forge bus registered the commands.
        assertTrue(TestGame.has(game.run("/catinthehat clear"), "Removed 0 nearby Cat in the Hat entities."));
        // The help check only needs the start of the window and door line.
        assertTrue(TestGame.has(game.run("/cattest help"), "/cattest window | door"));
    }
}
