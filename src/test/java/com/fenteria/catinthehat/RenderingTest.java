/*
 * Checks the client side of the Cat. NightmareMeshLoader holds 40 vertices after start, and look
 * reports the animation and vertex count of the last drawn frame. The animation follows what the
 * Cat is doing. CatModel's setCustomAnimations poses bones from the head yaw and pitch, the
 * Crawling tag, a forced house knock and a hunt.
 */
package com.fenteria.catinthehat;

import static com.fenteria.catinthehat.TestGame.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenteria.catinthehat.client.CatModel;
import com.fenteria.catinthehat.client.NightmareMeshLoader;

import net.minecraft.nbt.CompoundTag;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.data.EntityModelData;

/** Job 14: the mesh loaded on reload and drawn per bone, CatModel's bone poses, and the animations picked. */
class RenderingTest {
    /**
     * π/180, which turns the degree figures in the asserts into the radians the bones hold.
     */
    private static final float DEGREE = 0.017453292F;

    @Test
    void eachFrameDrawsTheMeshOfEveryBone(@TempDir Path dir) {
        TestGame game = TestGame.start(dir);
        assertEquals(40, NightmareMeshLoader.get().vertexCount());
        game.run("/gamemode creative", "/summon catinthehat:cat_in_the_hat 5.5 64 0.5", "wait 1");
        // The 40 vertices reported for the frame match the loader's count, showing that the whole
        // mesh is drawn.
        assertTrue(has(game.run("look"), "animation animation.cat.idle, 40 vertices"));
    }

    @Test
    void theControllerShowsWhatTheCatDoes(@TempDir Path dir) {
        TestGame game = KnockingTest.house(dir);
        game.run("/cattest window", "wait 1");
        // A window event first shows reveal, then knock 30 waits later. The chase at 80.5 likewise
        // shows reveal and then run after 40.
        assertTrue(has(game.run("look"), "animation animation.cat.reveal"));
        game.run("wait 30");
        assertTrue(has(game.run("look"), "animation animation.cat.knock"));
        game.run("/catinthehat clear", "/tp 80.5 64 0.5", "/cattest chase", "wait 1");
        assertTrue(has(game.run("look"), "animation animation.cat.reveal"));
        game.run("wait 40");
        assertTrue(has(game.run("look"), "animation animation.cat.run"));
    }

    /**
     * Builds a fresh CatModel, bakes it for this Cat, then makes one setCustomAnimations call. The
     * AnimationState has partial tick 1, is not moving, and carries only the head yaw and pitch,
     * so bone values read afterwards come from that single call.
     */
    private static CatModel posed(CatEntity cat, float netHeadYaw, float headPitch) {
        CatModel model = new CatModel();
        model.getBakedModel(cat);
        AnimationState<CatEntity> state = new AnimationState<>(cat, 0F, 0F, 1F, false);
        state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(false, false, netHeadYaw, headPitch));
        model.setCustomAnimations(cat, cat.m_19879_(), state);
        return model;
    }

    @Test
    void theModelLimitsTheHeadAndPosesKnockingAndTheChainsaw(@TempDir Path dir) {
        TestGame game = KnockingTest.house(dir);
        game.run("/gamemode creative", "/summon catinthehat:cat_in_the_hat 0.5 64 20.5");
        CatEntity cat = game.cat();
        CatModel model = posed(cat, 80F, -40F);
        // Yaw 80 and pitch -40 come back as exactly 32 and -12 degrees on main_body and look, and
        // root keeps a height scale of 1.
        assertEquals(32F * DEGREE, model.getAnimationProcessor().getBone("main_body").getRotY(), 1.0E-5F);
        assertEquals(-12F * DEGREE, model.getAnimationProcessor().getBone("look").getRotX(), 1.0E-5F);
        assertEquals(1F, model.getAnimationProcessor().getBone("root").getScaleY());

        CompoundTag crawling = new CompoundTag();
        crawling.m_128379_("Crawling", true);
        cat.m_7378_(crawling);
        // After m_7378_ loads a tag with Crawling true, the same 80 degree yaw leaves main_body
        // unturned.
        assertEquals(0F, posed(cat, 80F, -40F).getAnimationProcessor().getBone("main_body").getRotY());

        // forceHouse must succeed for the knock pose. Root is then drawn at 0.62 height and 0.78
        // width.
        assertTrue(AfterHoursEvents.forceHouse(cat, game.player(), 1));
        model = posed(cat, 0F, 0F);
        assertEquals(0.62F, model.getAnimationProcessor().getBone("root").getScaleY());
        assertEquals(0.78F, model.getAnimationProcessor().getBone("root").getScaleX());

        game.run("/catinthehat clear", "/gamemode survival", "/summon catinthehat:cat_in_the_hat 0.5 64 -20.5");
        CatEntity hunter = game.cat();
        hunter.beginHunt(game.player());
        game.run("wait 30");
        // beginHunt plus 30 waits brings the chainsaw pose. Head angles of 0 leave the arm bones
        // set by the pose alone, checked to 1.0E-4 rather than 1.0E-5.
        model = posed(hunter, 0F, 0F);
        assertEquals(70F * DEGREE, model.getAnimationProcessor().getBone("left_arm").getRotX(), 1.0E-4F);
        assertEquals(18F * DEGREE, model.getAnimationProcessor().getBone("left_arm").getRotY(), 1.0E-4F);
        assertEquals(-8F * DEGREE, model.getAnimationProcessor().getBone("right_arm").getRotY(), 1.0E-4F);
        assertEquals(-25F * DEGREE, model.getAnimationProcessor().getBone("right_forearm").getRotX(), 1.0E-4F);
    }
}
