// Stand-in for Minecraft 1.20.1's PathNavigation (the game is not served here): finds a path and walks it
// node by node through the move control.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected NodeEvaluator f_26508_;
    private final PathFinder pathFinder;
    private Path path;
    private BlockPos targetPos;
    private double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        this.pathFinder = m_5532_((int) Math.floor(mob.getAttributeValue(Attributes.f_22277_) * 16D));
    }

    protected abstract PathFinder m_5532_(int maxVisitedNodes);

    public Path createPath(BlockPos target) {
        targetPos = target;
        return pathFinder.findPath(new PathNavigationRegion(level), mob, target, 1);
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.m_274446_(new Vec3(x, y, z))), speed);
    }

    public boolean m_5624_(Entity entity, double speed) { return moveTo(createPath(entity.m_20183_()), speed); }

    public boolean moveTo(Path path, double speed) {
        this.path = path;
        if (path == null || path.m_77392_()) return false;
        this.speedModifier = speed;
        return true;
    }

    public Path m_26570_() { return path; }
    public boolean isDone() { return path == null || path.m_77392_(); }
    public void m_26573_() { path = null; }

    public void m_26569_() {
        if (targetPos != null && path != null) moveTo(createPath(targetPos), speedModifier);
    }

    /**
     * Unlike the game's navigation, this has no stuck check, so a mob that cannot reach its next
     * node keeps pushing toward it until the path is stopped or recomputed.
     */
    public void tick() {
        if (isDone()) return;
        Vec3 position = mob.m_20182_(), next = path.m_77380_(mob), following = path.entityPosAt(mob, 1);
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2F : 0.75F - mob.getBbWidth() / 2F;
        boolean reached = Math.abs(position.f_82479_ - next.f_82479_) < reach && Math.abs(position.f_82481_ - next.f_82481_) < reach
                && Math.abs(position.f_82480_ - next.f_82480_) < 1D;
        // A node the mob has already passed on its way to the one after it counts as reached.
        boolean passed = following != null && position.distanceToSqr(next) < 4D
                && following.m_82546_(next).m_82526_(position.m_82546_(next)) > 0D;
        if (reached || passed) path.advance();
        if (isDone()) return;
        next = path.m_77380_(mob);
        mob.m_21566_().m_6849_(next.f_82479_, next.f_82480_, next.f_82481_, speedModifier);
    }
}
