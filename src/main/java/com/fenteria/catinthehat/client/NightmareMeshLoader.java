/*
 * Reload listener for the nightmare mesh. The preparation step reads and parses the mesh JSON, and
 * the apply step publishes the result into a volatile static field, so get on the render side sees
 * the last complete mesh.
 */
package com.fenteria.catinthehat.client;

import com.fenteria.catinthehat.NightmareMeshData;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class NightmareMeshLoader extends SimplePreparableReloadListener<NightmareMeshData> {
    private static final ResourceLocation MESH =
            new ResourceLocation("catinthehat", "meshes/nightmare.mesh.json");
    private static volatile NightmareMeshData current;

    public static NightmareMeshData get() {
        NightmareMeshData data = current;
        // Called before the first reload has finished, this fails instead of returning null.
        if (data == null) throw new IllegalStateException("Nightmare mesh has not loaded");
        return data;
    }

    @Override
    protected NightmareMeshData m_5944_(ResourceManager resources, ProfilerFiller profiler) {
        try (InputStreamReader reader = new InputStreamReader(
                resources.m_215595_(MESH), StandardCharsets.UTF_8)) {
            return NightmareMeshData.read(reader);
        } catch (Exception error) {
            throw new IllegalStateException("Could not load " + MESH, error);
        }
    }

    @Override
    protected void m_5787_(NightmareMeshData data, ResourceManager resources,
                         ProfilerFiller profiler) {
        // Volatile write, so readers see the whole new mesh or the old one.
        current = data;
    }
}
