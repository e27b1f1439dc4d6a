// Stand-in for Minecraft 1.20.1's ResourceKey (the game is not served here): a registry entry's key.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final String registry;
    private final ResourceLocation location;

    public ResourceKey(String registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
