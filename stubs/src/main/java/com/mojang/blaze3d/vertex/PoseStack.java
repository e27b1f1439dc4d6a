// Stand-in for Minecraft 1.20.1's PoseStack (the game is not served here): the current transform of a render.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Pose last = new Pose(new Matrix4f(), new Matrix3f());

    /**
     * One fixed pose, unlike the game's stack, which can push and pop.
     */
    public Pose m_85850_() { return last; }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }
}
