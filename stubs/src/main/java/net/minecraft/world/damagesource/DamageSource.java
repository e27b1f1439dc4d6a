// Stand-in for Minecraft 1.20.1's DamageSource (the game is not served here): what hurt an entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity attacker;

    /** Damage from the attacker, or from nothing in particular when it is null. */
    public DamageSource(Entity attacker) { this.attacker = attacker; }

    public Entity m_7639_() { return attacker; }
}
