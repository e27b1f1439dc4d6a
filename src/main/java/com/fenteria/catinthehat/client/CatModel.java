/*
 * GeckoLib model for the cat with fixed geometry, texture atlas and animation files. After the
 * normal animation pass, setCustomAnimations adds head tracking, turning the main_body bone by yaw
 * and the look bone by pitch. HouseAppearance and ChainsawChaseFix then always run last, so their
 * bone changes sit on top of both the animation and the tracking.
 */
package com.fenteria.catinthehat.client;

import com.fenteria.catinthehat.CatEntity;
import com.fenteria.catinthehat.ChainsawChaseFix;
import com.fenteria.catinthehat.HouseAppearance;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public final class CatModel extends GeoModel<CatEntity> {
    @Override
    public ResourceLocation getModelResource(CatEntity cat) {
        return new ResourceLocation("catinthehat", "geo/cat.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CatEntity cat) {
        return new ResourceLocation("catinthehat", "textures/entity/nightmare_atlas.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CatEntity cat) {
        return new ResourceLocation(
                "catinthehat", "animations/cat.animation.json");
    }

    @Override
    public void setCustomAnimations(CatEntity cat, long id, AnimationState<CatEntity> state) {
        super.setCustomAnimations(cat, id, state);
        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        // Without entity model data there are no look angles, so tracking is skipped but the two
        // adjustments still apply.
        if (data == null) {
            HouseAppearance.adjust(cat, this);
            ChainsawChaseFix.render(cat, this);
            return;
        }
        // Crawling sets both limits to 0, which clamps the rotation to 0 and freezes the head.
        float headLimit = cat.isCrawling() ? 0F : 32F;
        float pitchLimit = cat.isCrawling() ? 0F : 12F;
        this.getAnimationProcessor().getBone("main_body")
                .setRotY(Mth.m_14036_(data.netHeadYaw(), -headLimit, headLimit) * 0.017453292F);
        this.getAnimationProcessor().getBone("look")
                .setRotX(Mth.m_14036_(data.headPitch(), -pitchLimit, pitchLimit) * 0.017453292F);
        HouseAppearance.adjust(cat, this);
        ChainsawChaseFix.render(cat, this);
    }
}
