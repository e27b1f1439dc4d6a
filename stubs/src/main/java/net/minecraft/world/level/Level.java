// Stand-in for Minecraft 1.20.1's Level (the game is not served here): a flat world, solid at y <= 63 within
// +-128 blocks (loaded) and air above, with the changed blocks and the entities in it. Sounds, level events and
// block changes are printed, one line each.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>("dimension", new ResourceLocation("overworld"));
    private static final int LOADED = 128, GROUND = 63, MIN_Y = -64, MAX_Y = 320;
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final Map<BlockPos, BlockState> blocks;
    private final List<Entity> entities;
    private final GameRules gameRules;
    private final Map<Integer, String> breaking;

    /** A new world. */
    protected Level() {
        this.f_46443_ = false;
        this.blocks = new HashMap<>();
        this.entities = new ArrayList<>();
        this.gameRules = new GameRules();
        this.breaking = new HashMap<>();
    }

    /** The client's view of a world: the same blocks and entities. */
    protected Level(Level shared) {
        this.f_46443_ = true;
        this.blocks = shared.blocks;
        this.entities = shared.entities;
        this.gameRules = shared.gameRules;
        this.breaking = shared.breaking;
    }

    public abstract long m_46467_();
    public abstract Difficulty m_46791_();

    public ResourceKey<Level> m_46472_() { return f_46428_; }
    /**
     * Always null here, even for a server-side level, unlike the game's server level, which
     * returns its server.
     */
    public MinecraftServer m_7654_() { return null; }
    public GameRules m_46469_() { return gameRules; }
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_()); }

    public static String at(double x, double y, double z) { return String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z); }

    public boolean m_46805_(BlockPos pos) { return Math.abs(pos.m_123341_()) <= LOADED && Math.abs(pos.m_123343_()) <= LOADED; }
    public boolean m_46739_(BlockPos pos) { return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState changed = blocks.get(pos);
        if (changed != null) return changed;
        if (!m_46805_(pos) || pos.m_123342_() > GROUND || pos.m_123342_() < MIN_Y) return Blocks.AIR.defaultBlockState();
        return (pos.m_123342_() == GROUND ? Blocks.GRASS_BLOCK : Blocks.STONE).defaultBlockState();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        BlockState old = m_8055_(pos);
        if (old == state) return;
        blocks.put(pos, state);
        if (old.m_60734_() != state.m_60734_()) old.m_60734_().onRemove(this, pos, old);
        state.m_60734_().onPlace(this, pos, state);
    }

    public Map<BlockPos, BlockState> changedBlocks() { return blocks; }

    /**
     * Always empty, so no block in this stub holds water or lava.
     */
    public FluidState m_6425_(BlockPos pos) { return FluidState.EMPTY; }

    /** No block of the stand-in is a liquid. */
    public boolean m_46855_(AABB box) { return false; }

    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored: every type gives one above the highest block that blocks
        // motion.
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) if (m_8055_(new BlockPos(x, y, z)).blocksMotion()) return y + 1;
        return MIN_Y;
    }

    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (m_8055_(new BlockPos(x, y, z)).blocksMotion()) shapes.add(new VoxelShape(new AABB(x, y, z, x + 1, y + 1, z + 1)));
        return shapes;
    }

    /**
     * Only block shapes are checked here, whereas the game's check also counts colliding entities
     * and the world border.
     */
    public boolean m_45756_(Entity entity, AABB box) { return !m_186434_(entity, box).iterator().hasNext(); }

    /** Whether a straight line between the points passes no colliding block. */
    public boolean clearSight(Vec3 from, Vec3 to) {
        Vec3 step = to.m_82546_(from);
        int steps = (int) Math.ceil(Math.sqrt(step.m_82556_()) / 0.05D);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.m_274446_(from.m_82549_(step.m_82490_(steps == 0 ? 0D : (double) i / steps)));
            if (!pos.equals(last) && m_8055_(pos).blocksMotion()) return false;
            last = pos;
        }
        return true;
    }

    public List<Entity> entities() { return entities; }

    public List<? extends Player> m_6907_() { return m_6443_(Player.class, null, player -> true); }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, entity -> true); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities)
            if (!entity.isRemoved() && type.isInstance(entity) && (box == null || box.intersects(entity.m_20191_()))
                    && predicate.test(type.cast(entity))) found.add(type.cast(entity));
        return found;
    }

    /**
     * Always succeeds and only prints, where the game can refuse to add an entity.
     */
    public boolean m_7967_(Entity entity) {
        entities.add(entity);
        System.out.println("[entity] added " + entity);
        return true;
    }

    /**
     * The sound is only printed; nothing is played and the excepted player is ignored.
     */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println(String.format(Locale.ROOT, "[sound] %s %s volume %.2f pitch %.2f at %s", sound.getLocation(),
                source.name().toLowerCase(Locale.ROOT), volume, pitch, at(x, y, z)));
    }

    public void m_46796_(int type, BlockPos pos, int data) {
        System.out.println("[event] " + type + " at " + pos);
    }

    /** Prints each change of a breaker's progress on a block: 0 to 9, anything else clears it. */
    public void m_6801_(int breaker, BlockPos pos, int progress) {
        String stage = pos + " progress " + progress;
        if (progress >= 0 && progress <= 9 && !stage.equals(breaking.put(breaker, stage))) System.out.println("[block] breaking " + stage);
        else if ((progress < 0 || progress > 9) && breaking.remove(breaker) != null) System.out.println("[block] breaking " + pos + " stopped");
    }

    /**
     * The drop flag is ignored: no items fall and no break effect is sent, unlike the game's
     * destroyBlock.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        setBlock(pos, Blocks.AIR.defaultBlockState());
        System.out.println("[block] destroyed " + state.id() + " at " + pos + (breaker == null ? "" : " by " + breaker));
        return true;
    }
}
