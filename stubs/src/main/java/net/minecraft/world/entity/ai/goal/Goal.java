// Stand-in for Minecraft 1.20.1's Goal (the game is not served here): one behaviour a GoalSelector runs.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_();

    public boolean m_8045_() { return m_8036_(); }
    public boolean isInterruptable() { return true; }
    public void start() {}
    public void m_8041_() {}
    public boolean m_183429_() { return false; }
    public void m_8037_() {}

    public void m_7021_(EnumSet<Flag> flags) { this.flags = EnumSet.copyOf(flags); }
    public EnumSet<Flag> getFlags() { return flags; }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }
}
