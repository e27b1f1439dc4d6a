// Stand-in for Minecraft 1.20.1's Entity (the game is not served here): position, box, movement with block
// collision, synched data, sounds, riding, removal and saving.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private static int nextId;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    protected final SynchedEntityData f_19804_;
    public double f_19854_;
    public double f_19856_;
    public boolean f_19862_;
    private final EntityType<?> type;
    private final Level level;
    private final int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB box;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean onGround;
    private boolean noGravity;
    private float maxUpStep = 0.6F;
    private float moveDist;
    private float nextStep = 1F;
    private Entity vehicle;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0D, 0D, 0D);
        this.eyeHeight = m_6431_(Pose.STANDING, dimensions);
    }

    protected void m_8097_() {}

    public EntityType<?> getType() { return type; }
    public Level m_9236_() { return level; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public RandomSource getRandom() { return f_19796_; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274446_(m_20182_()); }
    public AABB m_20191_() { return box; }
    public float getBbWidth() { return dimensions.width; }
    public float getBbHeight() { return dimensions.height; }
    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight, z); }

    public Vec3 m_20184_() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void m_146922_(float rotation) { this.yRot = rotation; }
    public void setXRot(float rotation) { this.xRot = rotation; }
    /**
     * Gives the body yaw; the game's Entity returns 0.
     */
    public float getYHeadRot() { return yRot; }
    public void m_5616_(float rotation) {}

    /** The unit vector the entity looks along, from its pitch and its head's yaw. */
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-getYHeadRot());
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double m_20238_(Vec3 position) { return m_20182_().distanceToSqr(position); }
    public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }

    public boolean m_20096_() { return onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void m_274367_(float height) { this.maxUpStep = height; }
    public float maxUpStep() { return maxUpStep; }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.box = dimensions.makeBoundingBox(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_5616_(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    /**
     * Keeps only the previous x and z; the game's also stores the previous y and both previous
     * rotations.
     */
    public void setOldPosAndRot() {
        this.f_19854_ = x;
        this.f_19856_ = z;
    }

    public EntityDimensions m_6972_(Pose pose) { return type.getDimensions(); }

    protected float m_6431_(Pose pose, EntityDimensions size) { return size.height * 0.85F; }

    public void m_6210_() {
        this.dimensions = m_6972_(Pose.STANDING);
        this.eyeHeight = m_6431_(Pose.STANDING, dimensions);
        m_6034_(x, y, z);
    }

    public void m_7350_(EntityDataAccessor<?> data) {}

    public void m_8119_() {}

    /** Moves by the vector, stopped by colliding blocks, stepping up to the max-up-step. */
    public void move(Vec3 delta) {
        Vec3 moved = collide(box, delta);
        if (maxUpStep > 0F && (onGround || delta.f_82480_ < 0D && moved.f_82480_ != delta.f_82480_)
                && (moved.f_82479_ != delta.f_82479_ || moved.f_82481_ != delta.f_82481_)) {
            Vec3 up = collide(box, new Vec3(0D, maxUpStep, 0D));
            Vec3 across = collide(box.move(0D, up.f_82480_, 0D), new Vec3(delta.f_82479_, 0D, delta.f_82481_));
            Vec3 down = collide(box.move(across.f_82479_, up.f_82480_, across.f_82481_), new Vec3(0D, -up.f_82480_, 0D));
            if (across.m_165924_() > moved.m_165924_() + 1.0E-7D)
                moved = new Vec3(across.f_82479_, up.f_82480_ + down.f_82480_, across.f_82481_);
        }
        m_6034_(x + moved.f_82479_, y + moved.f_82480_, z + moved.f_82481_);
        this.f_19862_ = moved.f_82479_ != delta.f_82479_ || moved.f_82481_ != delta.f_82481_;
        this.onGround = delta.f_82480_ < 0D && moved.f_82480_ != delta.f_82480_;
        this.deltaMovement = new Vec3(moved.f_82479_ != delta.f_82479_ ? 0D : deltaMovement.f_82479_,
                moved.f_82480_ != delta.f_82480_ ? 0D : deltaMovement.f_82480_, moved.f_82481_ != delta.f_82481_ ? 0D : deltaMovement.f_82481_);
        if (onGround) {
            moveDist += (float) moved.m_165924_() * 0.6F;
            if (moveDist > nextStep) {
                nextStep = (int) moveDist + 1;
                BlockPos below = m_20183_().m_7495_();
                m_7355_(below, level.m_8055_(below));
            }
        }
    }

    private Vec3 collide(AABB from, Vec3 delta) {
        double[] move = { delta.f_82479_, delta.f_82480_, delta.f_82481_ };
        Iterable<VoxelShape> walls = level.m_186434_(this, from.expandTowards(move[0], move[1], move[2]));
        AABB current = from;
        // Always clips y, then x, then z; the game clips z before x when the z move is the longer
        // one.
        for (int axis : new int[] { 1, 0, 2 }) {
            // Blocks count as their shape's whole bounding box and nothing else collides; the game
            // uses each box of a shape plus the world border and collidable entities.
            for (VoxelShape wall : walls) move[axis] = clip(wall.bounds(), current, axis, move[axis]);
            current = current.move(axis == 0 ? move[0] : 0D, axis == 1 ? move[1] : 0D, axis == 2 ? move[2] : 0D);
        }
        return new Vec3(move[0], move[1], move[2]);
    }

    private static double clip(AABB wall, AABB box, int axis, double distance) {
        for (int other = 0; other < 3; other++)
            if (other != axis && (box.max(other) <= wall.min(other) + 1.0E-7D || box.min(other) >= wall.max(other) - 1.0E-7D))
                return distance;
        if (distance > 0D && box.max(axis) <= wall.min(axis) + 1.0E-7D) return Math.min(distance, wall.min(axis) - box.max(axis));
        if (distance < 0D && box.min(axis) >= wall.max(axis) - 1.0E-7D) return Math.max(distance, wall.max(axis) - box.min(axis));
        return distance;
    }

    protected void m_7355_(BlockPos pos, BlockState state) {}

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    /**
     * Plays even for a silent entity; the game's playSound skips silent ones.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20329_(Entity entity) { return m_7998_(entity, false); }

    public boolean m_7998_(Entity entity, boolean force) {
        // Refuses while already riding, where the game dismounts first; no passenger is added to
        // the vehicle, as it is in the game.
        if (entity == this || vehicle != null) return false;
        vehicle = entity;
        return true;
    }

    public void m_8127_() { vehicle = null; }

    public boolean isRemoved() { return removalReason != null; }
    public boolean m_6084_() { return !isRemoved(); }

    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        System.out.println("[entity] removed " + this + " (" + reason + ")");
    }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    protected void m_7380_(CompoundTag tag) {}
    protected void m_7378_(CompoundTag tag) {}

    /**
     * Writes position and rotation as the doubles X, Y, Z, YRot and XRot; the game uses Pos and
     * Rotation lists, among other keys.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("UUID", uuid);
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putDouble("YRot", yRot);
        tag.putDouble("XRot", xRot);
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        uuid = tag.m_128342_("UUID");
        m_7678_(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), (float) tag.getDouble("YRot"), (float) tag.getDouble("XRot"));
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return type + " #" + id + " at " + m_20182_();
    }

    /**
     * Only two reasons; the game also has reasons for unloading and changing dimension.
     */
    public enum RemovalReason {
        KILLED, DISCARDED
    }
}
