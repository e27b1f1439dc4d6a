// Stand-in for Minecraft 1.20.1's Minecraft client (the game is not served here): the client's level and player,
// sound manager, resources from the classpath, entity renderers, and the client tick that runs queued work,
// ClientTickEvent START and END, the sounds, and one rendered frame.
package net.minecraft.client;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    private final SoundManager soundManager = new SoundManager();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final ResourceManager resourceManager = location -> {
        InputStream stream = Minecraft.class.getClassLoader()
                .getResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath());
        if (stream == null) throw new FileNotFoundException(location.toString());
        return stream;
    };

    public Minecraft() { instance = this; }

    public static Minecraft m_91087_() { return instance; }

    public SoundManager m_91106_() { return soundManager; }
    public ResourceManager getResourceManager() { return resourceManager; }

    public void tell(Runnable task) { tasks.add(task); }

    public void setRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        providers.forEach((type, provider) -> renderers.put(type, provider.create(new EntityRendererProvider.Context())));
    }

    public void reloadResources(List<SimplePreparableReloadListener<?>> listeners) {
        soundManager.reload(resourceManager);
        for (SimplePreparableReloadListener<?> listener : listeners) listener.reload(resourceManager);
    }

    /** Joins or leaves a world; messages still queued from the old connection are dropped with it. */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        tasks.clear();
        this.f_91073_ = level;
        this.f_91074_ = player;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void tick() {
        List<Runnable> due = List.copyOf(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) f_91074_.follow();
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (f_91073_ == null) return;
        for (Entity entity : List.copyOf(f_91073_.entities())) {
            EntityRenderer renderer = renderers.get(entity.getType());
            // Renders once per tick with the partial tick fixed at 1; the game draws frames apart
            // from ticks, with a partial tick between 0 and 1.
            if (renderer != null && !entity.isRemoved()) renderer.render(entity, 1F);
        }
    }

    public String lastFrame(Entity entity) {
        EntityRenderer<?> renderer = renderers.get(entity.getType());
        return renderer == null ? null : renderer.lastFrame(entity);
    }
}
