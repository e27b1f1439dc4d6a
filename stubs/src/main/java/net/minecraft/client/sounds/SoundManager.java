// Stand-in for Minecraft 1.20.1's SoundManager (the game is not served here): plays the sounds listed in each
// namespace's sounds.json, ticks the tickable ones and stops them; prints [music] on play and stop.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.google.gson.JsonParser;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundManager {
    private final Set<ResourceLocation> known = new HashSet<>();
    private final List<SoundInstance> playing = new ArrayList<>();

    public void reload(ResourceManager resources) {
        known.clear();
        // Only namespaces with a registered sound event are read, one sounds.json each; the game
        // reads every namespace's sounds.json from every pack.
        for (String namespace : ForgeRegistries.SOUND_EVENTS.entries().keySet().stream().map(ResourceLocation::getNamespace).distinct().toList()) {
            try (Reader reader = new InputStreamReader(resources.m_215595_(new ResourceLocation(namespace, "sounds.json")), StandardCharsets.UTF_8)) {
                JsonParser.parseReader(reader).getAsJsonObject().keySet().forEach(name -> known.add(new ResourceLocation(namespace, name)));
            } catch (IOException missing) {
                System.err.println("[Sound] No sounds.json in " + namespace + ": " + missing.getMessage());
            }
        }
    }

    public List<SoundInstance> playing() { return playing; }

    public void m_120367_(SoundInstance sound) {
        if (!known.contains(sound.getLocation())) {
            System.out.println("[music] unable to play unknown sound " + sound.getLocation());
            return;
        }
        playing.add(sound);
        System.out.println(String.format(Locale.ROOT, "[music] play %s volume %.2f%s", sound.getLocation(), sound.getVolume(),
                sound.isLooping() ? " looping" : ""));
    }

    public void m_120399_(SoundInstance sound) {
        if (playing.remove(sound)) System.out.println("[music] stop " + sound.getLocation());
    }

    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            // Sounds that are not tickable never end on their own here; in the game a sound that
            // is not looping stops when its audio finishes.
            if (!(sound instanceof TickableSoundInstance tickable)) continue;
            if (!tickable.m_7801_()) tickable.m_7788_();
            if (tickable.m_7801_()) m_120399_(sound);
        }
    }
}
