// Stand-in for Minecraft 1.20.1's GoalSelector (the game is not served here): runs the goals that can run, a lower
// priority number taking the flags (move, look, ...) from a higher one.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    private static final class WrappedGoal {
        final int priority;
        final Goal goal;
        boolean running;

        WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        boolean shares(WrappedGoal other) { return !Collections.disjoint(goal.getFlags(), other.goal.getFlags()); }

        void stop() {
            running = false;
            goal.m_8041_();
        }
    }

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(wrapped -> wrapped.priority));
    }

    /**
     * Has no disabled flags: the game's selector can switch off a flag, stopping and blocking
     * every goal that needs it; here only conflicts between goals decide.
     */
    public void tick() {
        for (WrappedGoal wrapped : goals) if (wrapped.running && !wrapped.goal.m_8045_()) wrapped.stop();
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running || !free(wrapped) || !wrapped.goal.m_8036_()) continue;
            for (WrappedGoal other : goals) if (other.running && other.shares(wrapped)) other.stop();
            wrapped.running = true;
            wrapped.goal.start();
        }
        for (WrappedGoal wrapped : goals) if (wrapped.running) wrapped.goal.m_8037_();
    }

    private boolean free(WrappedGoal candidate) {
        for (WrappedGoal other : goals)
            if (other.running && other.shares(candidate) && (other.priority <= candidate.priority || !other.goal.isInterruptable()))
                return false;
        return true;
    }
}
