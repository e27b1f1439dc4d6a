// Stand-in for GeckoLib 4's AnimationController (GeckoLib is not served here): each frame a triggered animation
// plays out its length, else the handler picks the animation.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();
    private RawAnimation currentAnimation;
    private String triggeredName;
    private int triggeredTicks = -1;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() { return name; }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public void setAnimation(RawAnimation animation) { this.currentAnimation = animation; }
    /** The stand-in's animations have no keyframes to play faster or slower. */
    public void setAnimationSpeed(double speed) {}

    public void tryTriggerAnimation(String name) {
        if (!triggerableAnimations.containsKey(name)) return;
        triggeredName = name;
        triggeredTicks = -1;
    }

    public void stopTriggeredAnimation(String name) {
        if (name == null || name.equals(triggeredName)) triggeredName = null;
    }

    /** The animation of this frame; lengthTicks gives a triggered animation's length from the animation file. */
    public RawAnimation process(AnimationState<T> state, ToIntFunction<String> lengthTicks) {
        if (triggeredName != null) {
            RawAnimation triggered = triggerableAnimations.get(triggeredName);
            if (triggeredTicks < 0) triggeredTicks = lengthTicks.applyAsInt(triggered.getAnimationStages().get(0).animationName());
            if (triggeredTicks-- > 0) return triggered;
            triggeredName = null;
        }
        return handler.handle(state.withController(this)) == PlayState.CONTINUE ? currentAnimation : null;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
