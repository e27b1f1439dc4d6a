/*
 * Reports whether a block state counts as a window by searching lower-cased text (Locale.ROOT) for
 * "glass" or "window". The block from m_60734_ is tested first by simple class name, then by its
 * key in ForgeRegistries.BLOCKS. A miss, or any reflective or runtime failure in those two checks,
 * falls through to the text of the state itself.
 */
package com.fenteria.catinthehat;

import java.util.Locale;

/**
 * Glass detection: checks the block class name, then the registry key, then the
 * state's text after the first ':' for "glass" or "window".
 */
public final class WindowGlassFix {
    private WindowGlassFix() {}

    public static boolean isWindow(Object state) {
        if (state == null) return false;
        try {
            // m_60734_ supplies the block whose class name and registry key are tested.
            Object block = state.getClass().getMethod("m_60734_").invoke(state);
            if (block != null) {
                String direct = block.getClass().getSimpleName().toLowerCase(Locale.ROOT);
                if (direct.contains("glass") || direct.contains("window")) return true;

                try {
                    // Registry key lookup; any failure falls through to the text check below.
                    ClassLoader loader = state.getClass().getClassLoader();
                    Class<?> registries = Class.forName(
                            "net.minecraftforge.registries.ForgeRegistries", false, loader);
                    Object blocks = registries.getField("BLOCKS").get(null);
                    Class.forName("net.minecraft.world.level.block.Block", false, loader);
                    Object key = blocks.getClass().getMethod("getKey", Object.class).invoke(blocks, block);
                    if (key != null) {
                        String path = key.toString().toLowerCase(Locale.ROOT);
                        if (path.contains("glass") || path.contains("window")) return true;
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }

        // The substring keeps the ':' and everything after it, so a match only in text before the
        // first colon is ignored. For example, "a:b_glass" matches through ":b_glass", and text
        // with no colon returns false.
        String text = state.toString().toLowerCase(Locale.ROOT);
        int block = text.indexOf(':');
        if (block < 0) return false;
        String path = text.substring(block);
        return path.contains("glass") || path.contains("window");
    }
}
