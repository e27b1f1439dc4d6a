// Stand-in for Minecraft 1.20.1's MoveControl (the game is not served here): turns the body toward the wanted
// position and sets the walking speed for this tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    private final Mob mob;
    private double wantedX, wantedZ, speedModifier;
    private boolean hasWanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void m_6849_(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.hasWanted = true;
    }

    public void tick() {
        double dx = wantedX - mob.m_20185_(), dz = wantedZ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (!hasWanted || distance < 5.0E-4D) {
            hasWanted = false;
            mob.setSpeed(0F);
            return;
        }
        hasWanted = false;
        float yaw = LookControl.yawTowards(dx, dz);
        mob.m_146922_(LookControl.rotateTowards(mob.getYRot(), yaw, 90F));
        // The game's steady ground speed for this movement speed, slowed while the body still turns.
        double speed = speedModifier * mob.getAttributeValue(Attributes.f_22279_);
        double facing = Math.max(0D, Math.cos(Math.toRadians(yaw - mob.getYRot())));
        mob.setSpeed((float) Math.min(distance, 2.2D * speed * speed * facing));
    }
}
