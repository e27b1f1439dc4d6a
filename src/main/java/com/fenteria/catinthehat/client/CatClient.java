/*
 * Registers client parts on the mod bus: the cat entity type draws with CatRenderer, and
 * NightmareMeshLoader is added as a reload listener, so the mesh that CatRenderer reads is loaded
 * with the other resources.
 */
package com.fenteria.catinthehat.client;

import com.fenteria.catinthehat.CatInTheHatMod;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "catinthehat", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CatClient {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // CatRenderer::new fits the provider shape, building one renderer from the context.
        event.registerEntityRenderer(CatInTheHatMod.CAT.get(), CatRenderer::new);
    }

    @SubscribeEvent
    public static void resources(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new NightmareMeshLoader());
    }
}
