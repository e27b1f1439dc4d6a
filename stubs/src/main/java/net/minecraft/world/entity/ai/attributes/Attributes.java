// Stand-in for Minecraft 1.20.1's Attributes (the game is not served here): the attributes the mod uses.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute("generic.max_health", 20D);
    public static final Attribute f_22277_ = new Attribute("generic.follow_range", 32D);
    public static final Attribute f_22278_ = new Attribute("generic.knockback_resistance", 0D);
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.7D);
    public static final Attribute f_22281_ = new Attribute("generic.attack_damage", 2D);
    public static final Attribute f_22282_ = new Attribute("generic.attack_knockback", 0D);
}
