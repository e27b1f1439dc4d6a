// Stand-in for GeckoLib 4's GeoEntity (GeckoLib is not served here): an animated entity; its triggered animations
// reach its controllers directly, as client and server share the entity here.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationController;

public interface GeoEntity extends GeoAnimatable {
    private AnimationController<?> controller(String name) {
        return getAnimatableInstanceCache().getManagerForId(((Entity) this).m_19879_()).getAnimationControllers().get(name);
    }

    default void triggerAnim(String controllerName, String animName) {
        AnimationController<?> controller = controller(controllerName);
        if (controller != null) controller.tryTriggerAnimation(animName);
    }

    default void stopTriggeredAnimation(String controllerName, String animName) {
        AnimationController<?> controller = controller(controllerName);
        if (controller != null) controller.stopTriggeredAnimation(animName);
    }
}
