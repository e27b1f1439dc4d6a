// Stand-in for Minecraft 1.20.1's EntityRenderer (the game is not served here): draws one kind of entity each frame.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract void render(T entity, float partialTick);

    /** What the last frame of the entity showed, for the console's look. */
    public String lastFrame(Entity entity) { return null; }
}
