// Stand-in for Forge 47's mod loader (FML is not served here): reads META-INF/mods.toml from the classpath, scans
// that classpath root for @Mod and @Mod.EventBusSubscriber classes, builds the mod with its mod bus, registers the
// subscribers, then posts the registration, attribute, creative tab and client setup events. Runs once per game.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static String modId;

    private ModLoader() {}

    public static synchronized void loadMods(Path gameDir) {
        if (modId != null) return;
        ClassLoader loader = ModLoader.class.getClassLoader();
        URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the classpath");
        try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            // Only the first mods entry is read, and only classes under this one root are scanned;
            // Forge loads every mod it finds.
            modId = mods.get(0).get("modId");
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        List<Class<?>> classes = scan(toml, loader);
        IEventBus modBus = new EventBus();
        new FMLJavaModLoadingContext(modBus);
        new ModLoadingContext(modId, gameDir.resolve("config"));
        try {
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) type.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Failed to construct mod " + modId, error);
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !subscriber.modid().isEmpty() && !subscriber.modid().equals(modId)
                    || !Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist))
                continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        Blocks.AIR.defaultBlockState(); // loads Blocks, which registers the game's own blocks
        // Only these four registries get a RegisterEvent, so a DeferredRegister for any other
        // registry never fills, where Forge fires one for every registry; setup events such as
        // FMLCommonSetupEvent are never posted here.
        for (var registry : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.SOUND_EVENTS))
            modBus.post(new RegisterEvent(registry));
        modBus.post(new EntityAttributeCreationEvent());
        CreativeModeTabs.tabs().forEach((key, tab) -> modBus.post(new BuildCreativeModeTabContentsEvent(key, tab)));
        if (FMLEnvironment.dist == Dist.CLIENT) {
            EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
            modBus.post(renderers);
            Minecraft.m_91087_().setRenderers(renderers.providers());
            RegisterClientReloadListenersEvent listeners = new RegisterClientReloadListenersEvent();
            modBus.post(listeners);
            Minecraft.m_91087_().reloadResources(listeners.listeners());
        }
    }

    /** The classes in the classpath root (folder or jar) that holds mods.toml. */
    private static List<Class<?>> scan(URL toml, ClassLoader loader) {
        try {
            URI uri = toml.toURI();
            Path root = uri.getScheme().equals("jar")
                    ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                    : Path.of(uri).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
            return classes;
        } catch (IOException | URISyntaxException | ClassNotFoundException error) {
            throw new IllegalStateException("Failed to scan the mod's classes", error);
        }
    }
}
