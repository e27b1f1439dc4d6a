// Stand-in for Minecraft 1.20.1's ResourceManager (the game is not served here): opens assets/<ns>/<path>.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceManager {
    InputStream m_215595_(ResourceLocation location) throws IOException;
}
