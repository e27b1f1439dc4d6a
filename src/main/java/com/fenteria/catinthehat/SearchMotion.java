/*
 * Decides whether an entity counts as walking, for the seeker's walk loop. It checks the
 * horizontal step since the previous position first, then the animation's limb swing, and asks
 * MovementFix last. MovementFix also answers whenever reflection or a runtime error stops the
 * first two checks.
 */
package com.fenteria.catinthehat;

import java.lang.reflect.Field;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;

/** Walking detection for the seeker's animation. */
public final class SearchMotion {
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.cat.walk");

    private SearchMotion() {}

    private static double coord(Object entity, String name) throws ReflectiveOperationException {
        return ((Number) entity.getClass().getMethod(name).invoke(entity)).doubleValue();
    }

    public static boolean moving(Object entity, Object state) {
        try {
            double x = coord(entity, "m_20185_");
            double z = coord(entity, "m_20189_");
            // Both previous-position fields are declared on Entity, so they are looked up there
            // instead of on the entity's own class.
            Field lx = Class.forName("net.minecraft.world.entity.Entity", false, entity.getClass().getClassLoader()).getDeclaredField("f_19854_");
            Field lz = Class.forName("net.minecraft.world.entity.Entity", false, entity.getClass().getClassLoader()).getDeclaredField("f_19856_");
            lx.setAccessible(true); lz.setAccessible(true);
            double dx = x - lx.getDouble(entity);
            double dz = z - lz.getDouble(entity);
            // The squared threshold 0.000012 is a step of about 0.0035; dx 0.003 and dz 0.002 give
            // 0.000013 and count as moving.
            if (dx * dx + dz * dz > 0.000012) return true;
            if (state instanceof AnimationState animationState && animationState.getLimbSwingAmount() > 0.021f) return true;
            return MovementFix.isMoving(entity, state);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return MovementFix.isMoving(entity, state);
        }
    }

    /**
     * A null state makes the limb-swing check fail, leaving the position delta and MovementFix to
     * decide.
     */
    public static boolean stationarySeek(Object cat) {
        return AfterHoursEvents.searching(cat) && !moving(cat, null);
    }

    public static RawAnimation walk() { return WALK; }
}
