/*
 * Per-cat door breaker: it picks a closed door just ahead along the cat's pursuit direction, holds
 * the cat still facing it, advances a break stage each tick and, after BREAK_TICKS ticks on the
 * same door, destroys it if canTearDoors() and Forge's destroy-block event still allow. tick
 * returns true only while the cat is working on a door. clear resets the shown stage, the stored
 * door, the counter and the cat's tearing flag.
 */
package com.fenteria.catinthehat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/** Gradual door destruction while hunting, subject to Forge's destroy-block event. */
final class DoorTearing {
    /**
     * 40 ticks, two seconds at 20 ticks each.
     */
    static final int BREAK_TICKS = 40;
    private final CatEntity cat;
    private BlockPos door; private int ticks;

    DoorTearing(CatEntity cat) { this.cat = cat; }

    void clear() {
        // Sends -1 through m_6801_ for the stored door, replacing the last stage tick sent, before
        // forgetting it.
        if (door != null) cat.m_9236_().m_6801_(cat.m_19879_(), door, -1);
        door = null;
        ticks = 0;
        cat.setTearingDoor(false);
    }

    private boolean closed(BlockPos p) {
        BlockState s = cat.m_9236_().m_8055_(p);
        return s.m_60734_() instanceof DoorBlock && !s.m_61143_(DoorBlock.f_52727_);
    }

    private BlockPos findDoor() {
        Vec3 d = cat.pursuitDirection();
        // If d.m_82556_() is under 0.01 there is no usable direction, so no door is searched for.
        if (d.m_82556_() < 0.01) return null;
        // Probes run nearest first, each raised 0.2 and testing that block and the one above, so
        // the closest closed door wins.
        for (double dist : new double[] {0.35, 0.65, 1.0, 1.3}) {
            BlockPos at = BlockPos.m_274446_(cat.m_20182_().m_82549_(d.m_82490_(dist)).m_82520_(0, 0.2, 0));
            for (int height = 0; height <= 1; height++) {
                BlockPos p = at.m_6630_(height);
                if (closed(p)) {
                    // An UPPER half is replaced by p.m_7495_(), so one position is stored
                    // whichever half was found.
                    return cat.m_9236_().m_8055_(p).m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER
                        ? p.m_7495_() : p;
                }
            }
        }
        return null;
    }

    boolean tick() {
        var t = cat.m_5448_();
        if (t == null || !t.m_6084_() || !cat.canTearDoors()) { clear(); return false; }
        // A door is searched for only when none is stored; since clear resets door and ticks
        // together, ticks counts calls spent on the current door.
        if (door == null) door = findDoor();
        if (door == null) return false;
        // If the door is no longer closed or m_20238_ to its centre exceeds 5.0, progress is
        // abandoned and reset.
        if (!closed(door) || cat.m_20238_(Vec3.m_82512_(door)) > 5.0) {
            clear();
            return false;
        }

        cat.setTearingDoor(true);
        cat.m_21573_().m_26573_();
        cat.m_21566_().m_6849_(cat.m_20185_(), cat.m_20186_(), cat.m_20189_(), 0);
        cat.m_21563_().m_24950_(door.m_123341_() + 0.5, door.m_123342_() + 1, door.m_123343_() + 0.5, 20f, 15f);
        // Integer stage ticks*10/40, capped at 9: ticks 0 gives 0, 4 gives 1, 20 gives 5, 36
        // through 39 give 9.
        cat.m_9236_().m_6801_(cat.m_19879_(), door, Math.min(9, ticks * 10 / BREAK_TICKS));
        // Runs at ticks 0, 12, 24 and 36, four times per door.
        if (ticks % 12 == 0) cat.m_9236_().m_46796_(1019, door, 0);
        if (++ticks >= BREAK_TICKS) {
            BlockState s = cat.m_9236_().m_8055_(door);
            // canTearDoors() is checked again at the end, and onEntityDestroyBlock returns false
            // when the event is cancelled; the door then stays, but the state is still cleared.
            if (cat.canTearDoors() && ForgeEventFactory.onEntityDestroyBlock(cat, door, s)) {
                cat.m_9236_().m_46796_(1021, door, 0);
                cat.m_9236_().m_46953_(door, true, cat);
            }
            clear();
            // After clear, m_26569_ is called on the cat's navigation.
            cat.m_21573_().m_26569_();
        }
        return true;
    }
}
