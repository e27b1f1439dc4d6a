// Stand-in for Minecraft 1.20.1's DamageSource (the game is not served here): what hurt an entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity attacker;

    public DamageSource(String type, Entity attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public String type() { return type; }
    public Entity m_7639_() { return attacker; }
}
