/*
 * Entry point Forge constructs for MODID: it owns deferred registers for the cat entity type, its
 * spawn egg and the mod's sounds, and its constructor attaches them to the mod event bus with
 * listeners for entity attributes and creative tab contents. It also registers the CatConfig spec,
 * initializes GeckoLib and registers the audio channel. All registry entries, including the
 * field-less sounds in the static block, are queued during class initialization, before the
 * constructor attaches the registers.
 */
package com.fenteria.catinthehat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(CatInTheHatMod.MODID)
public final class CatInTheHatMod {
    public static final String MODID = "catinthehat";
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    /**
     * The string passed to m_20712_ matches the full registry id, MODID plus "cat_in_the_hat".
     */
    public static final RegistryObject<EntityType<CatEntity>> CAT = ENTITIES.register("cat_in_the_hat",
        () -> EntityType.Builder.m_20704_(CatEntity::new, MobCategory.MONSTER)
            .m_20699_(0.85f, 2.95f).m_20702_(12).m_20717_(2)
            .m_20712_("catinthehat:cat_in_the_hat"));
    /**
     * The egg receives the CAT RegistryObject rather than a resolved type, so the entity type is
     * looked up when needed, not when the item is built.
     */
    public static final RegistryObject<Item> EGG = ITEMS.register("cat_in_the_hat_spawn_egg",
        () -> new ForgeSpawnEggItem(CAT, 0x16191F, 0xAA2332, new Item.Properties()));
    /**
     * One name serves as both the registry name and the sound event location, so sound("breath")
     * yields catinthehat:breath.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation(MODID, name)));
    }
    public static final RegistryObject<SoundEvent> BREATH = sound("breath");
    public static final RegistryObject<SoundEvent> REVEAL = sound("reveal");
    public static final RegistryObject<SoundEvent> ATTACK = sound("attack");
    public static final RegistryObject<SoundEvent> STEP = sound("step");
    public static final RegistryObject<SoundEvent> HURT = sound("hurt");
    public static final RegistryObject<SoundEvent> DEATH = sound("death");
    public static final RegistryObject<SoundEvent> LAUGH = sound("laugh");
    public static final RegistryObject<SoundEvent> VANISH = sound("vanish");
    public static final RegistryObject<SoundEvent> HUNT_MUSIC_A = sound("hunt_music_a");
    public static final RegistryObject<SoundEvent> HUNT_MUSIC_B = sound("hunt_music_b");
    public static final RegistryObject<SoundEvent> AMBIENT_MUSIC = sound("ambient_music");
    public static final RegistryObject<SoundEvent> AMBIENT_TALK = sound("ambient_talk");

    static {
        // Sounds registered without fields; they are played by name.
        sound("chainsaw_engine"); sound("window_knock"); sound("door_knock");
        sound("laugh_villain"); sound("laugh_creepy"); sound("laugh_extra");
        sound("hide_seek_song");
    }

    public CatInTheHatMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Attaching the registers to the mod bus makes their queued entries register when Forge
        // fires its registry events.
        ENTITIES.register(bus);
        ITEMS.register(bus);
        SOUNDS.register(bus);
        bus.addListener(this::attributes);
        bus.addListener(this::creativeTab);
        // Registered as a COMMON config, so the CatConfig values are loaded through this spec.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CatConfig.SPEC);
        software.bernie.geckolib.GeckoLib.initialize();
        // Registers the audio cue message at construction, before any cue is sent.
        AudioNetwork.register();
    }

    private void attributes(EntityAttributeCreationEvent event) {
        // Gives CAT the attribute map built from CatEntity.createAttributes(); Forge expects each
        // living entity type to receive attributes through this event.
        event.put(CAT.get(), CatEntity.createAttributes().m_22265_());
    }
    private void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // The egg is added only to the tab whose key equals CreativeModeTabs.f_256731_; every
        // other tab event is ignored.
        if (event.getTabKey() == CreativeModeTabs.f_256731_) event.m_246326_(EGG.get());
    }
}
