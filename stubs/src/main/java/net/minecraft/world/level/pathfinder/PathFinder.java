// Stand-in for Minecraft 1.20.1's PathFinder (the game is not served here): a breadth-first search over block
// cells within a node budget, asking the node evaluator what each cell is. A target out of reach gives a path to
// the closest cell found.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public class PathFinder {
    private static final int[][] SIDES = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
    private final NodeEvaluator evaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator evaluator, int maxVisitedNodes) {
        this.evaluator = evaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    public Path findPath(PathNavigationRegion region, Mob mob, BlockPos target, int reach) {
        evaluator.m_6028_(region, mob);
        Map<BlockPos, BlockPathTypes> types = new HashMap<>();
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        BlockPos start = mob.m_20183_(), best = start;
        cameFrom.put(start, start);
        queue.add(start);
        int rise = mob.maxUpStep() >= 1F ? 1 : 0;
        for (int visited = 0; !queue.isEmpty() && visited < maxVisitedNodes; visited++) {
            BlockPos node = queue.poll();
            if (distance(node, target) < distance(best, target)) best = node;
            if (distance(node, target) <= reach * reach) break;
            for (int[] side : SIDES) for (int dy = rise; dy >= -3; dy--) {
                BlockPos next = node.offset(side[0], dy, side[1]);
                if (!enterable(region, types, node, next)) continue;
                if (cameFrom.putIfAbsent(next, node) == null) queue.add(next);
                break;
            }
        }
        evaluator.done();
        List<BlockPos> nodes = new ArrayList<>();
        for (BlockPos node = best; ; node = cameFrom.get(node)) {
            nodes.add(node);
            if (node.equals(start)) break;
        }
        Collections.reverse(nodes);
        return new Path(nodes);
    }

    private static double distance(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_(), dy = a.m_123342_() - b.m_123342_(), dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * A cell is entered from a neighbour when it has a solid floor and head room from it up to the higher of the
     * two heads, and, for a step up, room above the head where the mob starts.
     */
    private boolean enterable(PathNavigationRegion region, Map<BlockPos, BlockPathTypes> types, BlockPos from, BlockPos to) {
        if (type(region, types, to.m_7495_()) != BlockPathTypes.BLOCKED) return false;
        if (to.m_123342_() > from.m_123342_() && !passable(type(region, types, from.m_6630_(evaluator.f_77316_)))) return false;
        for (int y = to.m_123342_(); y < Math.max(from.m_123342_(), to.m_123342_()) + evaluator.f_77316_; y++)
            if (!passable(type(region, types, new BlockPos(to.m_123341_(), y, to.m_123343_())))) return false;
        return true;
    }

    private boolean passable(BlockPathTypes type) {
        return type != BlockPathTypes.BLOCKED && type != BlockPathTypes.DOOR_WOOD_CLOSED
                && (type != BlockPathTypes.DOOR_OPEN || evaluator.canPassDoors());
    }

    private BlockPathTypes type(PathNavigationRegion region, Map<BlockPos, BlockPathTypes> types, BlockPos pos) {
        return types.computeIfAbsent(pos, at -> evaluator.m_8086_(region, at.m_123341_(), at.m_123342_(), at.m_123343_()));
    }
}
