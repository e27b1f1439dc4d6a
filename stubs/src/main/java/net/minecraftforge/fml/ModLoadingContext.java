// Stand-in for Forge 47's ModLoadingContext (Forge is not served here): the mod being constructed.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static ModLoadingContext current;
    private final String modId;
    private final Path configDir;

    ModLoadingContext(String modId, Path configDir) {
        this.modId = modId;
        this.configDir = configDir;
        current = this;
    }

    public static ModLoadingContext get() { return current; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        // Loads the file at once, where Forge loads registered configs later, after mod
        // construction.
        spec.load(configDir.resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }
}
