/*
 * Draws the cat with GeckoLib's bone transforms but takes its vertices from the loaded nightmare
 * mesh instead of the model's cubes. renderCubesOfBone looks up the bone by name and sends each
 * vertex, with its position and normal transformed by the current pose, to the consumer. Hidden
 * bones and bones with no mesh entry draw nothing.
 */
package com.fenteria.catinthehat.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenteria.catinthehat.CatEntity;
import com.fenteria.catinthehat.NightmareMeshData;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class CatRenderer extends GeoEntityRenderer<CatEntity> {
    public CatRenderer(EntityRendererProvider.Context context) {
        super(context, new CatModel());
        this.f_114477_ = 0.5f;
    }

    @Override
    public void renderCubesOfBone(PoseStack stack, GeoBone bone, VertexConsumer consumer,
                                  int light, int overlay, float red, float green, float blue, float alpha) {
        if (bone.isHidden()) {
            return;
        }
        // get() throws IllegalStateException if the mesh has not loaded yet.
        float[] vertices = NightmareMeshLoader.get().parts().get(bone.getName());
        if (vertices == null) {
            return;
        }
        // Takes the top pose, whose matrices transform both positions and normals.
        PoseStack.Pose pose = stack.m_85850_();
        // Each vertex: position(3), normal(3), uv(2), color(3)
        for (int i = 0; i < vertices.length; i += NightmareMeshData.STRIDE) {
            consumer.m_252986_(pose.m_252922_(), vertices[i], vertices[i + 1], vertices[i + 2])
                    .m_85950_(Mth.m_14036_(red * vertices[i + 8], 0f, 1f),
                            Mth.m_14036_(green * vertices[i + 9], 0f, 1f),
                            Mth.m_14036_(blue * vertices[i + 10], 0f, 1f), alpha)
                    .m_7421_(vertices[i + 6], vertices[i + 7])
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_252939_(pose.m_252943_(), vertices[i + 3], vertices[i + 4], vertices[i + 5])
                    .m_5752_();
        }
    }
}
