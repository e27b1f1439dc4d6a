// Stand-in for Minecraft 1.20.1's EntityDataAccessor (the game is not served here): a synched value's id.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;

    EntityDataAccessor(int id) { this.id = id; }

    public int getId() { return id; }

    @Override
    public boolean equals(Object other) { return other instanceof EntityDataAccessor<?> accessor && accessor.id == id; }

    @Override
    public int hashCode() { return id; }
}
