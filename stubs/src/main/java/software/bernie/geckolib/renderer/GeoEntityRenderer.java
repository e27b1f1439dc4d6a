// Stand-in for GeckoLib 4's GeoEntityRenderer (GeckoLib is not served here): each frame runs the entity's
// controllers, lets the model pose the bones, and renders every bone into a vertex counter.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    private static final int FULL_BRIGHT = 15728880, NO_OVERLAY = 655360;
    protected final GeoModel<T> model;
    private final Map<Entity, String> frames = new WeakHashMap<>();
    private final Set<String> reported = new HashSet<>();
    private boolean textureChecked;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public void render(T entity, float partialTick) {
        checkTexture(entity);
        List<GeoBone> bones = model.getBakedModel(entity);
        // Taken from the horizontal step since the last tick, times 4 and capped at 1 (a 0.1-block
        // step gives 0.4); GeckoLib reads the living entity's walk animation speed instead.
        float limbSwingAmount = (float) Math.min(1D, Math.hypot(entity.m_20185_() - entity.f_19854_, entity.m_20189_() - entity.f_19856_) * 4D);
        AnimationState<T> state = new AnimationState<>(entity, entity.f_19797_, limbSwingAmount, partialTick,
                !(limbSwingAmount > -0.15F && limbSwingAmount < 0.15F));
        // Sitting and child are always false here, where GeckoLib reads both from the entity.
        state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(false, false,
                Mth.wrapDegrees(entity.getYHeadRot() - entity.getYRot()), entity.getXRot()));
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.m_19879_());
        List<String> playing = new ArrayList<>();
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            // Only the animation's name is kept; no keyframe moves a bone, so setCustomAnimations
            // is the only thing that poses them.
            RawAnimation animation = controller.process(state, name -> model.animationTicks(entity, name));
            if (animation == null) continue;
            for (RawAnimation.Stage stage : animation.getAnimationStages()) {
                playing.add(stage.animationName());
                if (model.animationTicks(entity, stage.animationName()) < 0 && reported.add(stage.animationName()))
                    System.err.println("[GeckoLib] Could not find animation " + stage.animationName() + " in " + model.getAnimationResource(entity));
            }
        }
        model.getAnimationProcessor().getRegisteredBones().forEach(GeoBone::resetState);
        model.setCustomAnimations(entity, entity.m_19879_(), state);
        VertexCounter counter = new VertexCounter();
        PoseStack poseStack = new PoseStack();
        for (GeoBone bone : bones) renderRecursively(poseStack, bone, counter);
        frames.put(entity, "animation " + (playing.isEmpty() ? "none" : String.join(", ", playing)) + ", " + counter.vertices + " vertices");
    }

    private void checkTexture(T entity) {
        if (textureChecked) return;
        textureChecked = true;
        try {
            Minecraft.m_91087_().getResourceManager().m_215595_(model.getTextureResource(entity)).close();
        } catch (java.io.IOException missing) {
            System.err.println("[GeckoLib] Missing texture " + model.getTextureResource(entity));
        }
    }

    private void renderRecursively(PoseStack poseStack, GeoBone bone, VertexConsumer consumer) {
        // Every bone gets full-bright light and no overlay here; GeckoLib passes the entity's
        // packed light and its hurt overlay.
        renderCubesOfBone(poseStack, bone, consumer, FULL_BRIGHT, NO_OVERLAY, 1F, 1F, 1F, 1F);
        for (GeoBone child : bone.getChildBones()) renderRecursively(poseStack, child, consumer);
    }

    /** The stand-in's geo bones hold no cubes: a renderer that draws its own geometry overrides this. */
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight,
            int packedOverlay, float red, float green, float blue, float alpha) {}

    @Override
    public String lastFrame(Entity entity) { return frames.get(entity); }

    private static final class VertexCounter implements VertexConsumer {
        int vertices;

        @Override public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }
        @Override public VertexConsumer m_85950_(float red, float green, float blue, float alpha) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_86008_(int overlay) { return this; }
        @Override public VertexConsumer m_85969_(int light) { return this; }
        @Override public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; }
        @Override public void m_5752_() { vertices++; }
    }
}
