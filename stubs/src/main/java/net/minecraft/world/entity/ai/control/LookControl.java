// Stand-in for Minecraft 1.20.1's LookControl (the game is not served here): turns a mob's head toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private float yMaxRotSpeed, xMaxRotAngle;
    private int lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        m_24950_(entity.m_20185_(), entity.m_146892_().f_82480_, entity.m_20189_(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void m_24950_(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    /** The yaw that faces along the horizontal direction dx, dz. */
    public static float yawTowards(double dx, double dz) { return (float) Math.toDegrees(Math.atan2(dz, dx)) - 90F; }

    public static float rotateTowards(float from, float to, float maxStep) {
        return from + Mth.m_14036_(Mth.wrapDegrees(to - from), -maxStep, maxStep);
    }

    /**
     * Pitch is not reset to 0 each tick and the head is not kept within the body's head-turn
     * limit, both of which the game's tick does.
     */
    public void tick() {
        if (lookAtCooldown <= 0) {
            mob.m_5616_(rotateTowards(mob.getYHeadRot(), mob.getYRot(), 10F));
            return;
        }
        lookAtCooldown--;
        double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_146892_().f_82480_, dz = wantedZ - mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal < 1.0E-5D && Math.abs(dy) < 1.0E-5D) return;
        float yaw = yawTowards(dx, dz);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        mob.m_5616_(rotateTowards(mob.getYHeadRot(), yaw, yMaxRotSpeed));
        float limit = mob.m_8085_();
        mob.setXRot(Mth.m_14036_(rotateTowards(mob.getXRot(), pitch, xMaxRotAngle), -limit, limit));
    }
}
