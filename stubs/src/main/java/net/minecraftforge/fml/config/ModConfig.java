// Stand-in for Forge 47's ModConfig (Forge is not served here).
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        COMMON
    }
}
