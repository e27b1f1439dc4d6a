// Stand-in for Minecraft 1.20.1's ServerLevel (the game is not served here): the overworld on the server, with
// its time, difficulty, saved data, and the tick that runs every entity.
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private long gameTime;
    private Difficulty difficulty = Difficulty.NORMAL;

    public ServerLevel(MinecraftServer server, Map<String, CompoundTag> savedData) {
        this.server = server;
        this.dataStorage = new DimensionDataStorage(savedData);
    }

    @Override
    public long m_46467_() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    @Override
    public Difficulty m_46791_() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    @Override
    public MinecraftServer m_7654_() { return server; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    @Override
    public List<ServerPlayer> m_6907_() { return m_6443_(ServerPlayer.class, null, player -> true); }

    public <T extends Entity> List<? extends T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        return m_6443_(Entity.class, null, entity -> test.tryCast(entity) != null && predicate.test(test.tryCast(entity)))
                .stream().map(test::tryCast).toList();
    }

    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        System.out.println("[particles] " + type + " x" + count + " at " + at(x, y, z));
        // Returns the particle count; the game's sendParticles returns how many players the
        // particles were sent to.
        return count;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        for (Entity entity : List.copyOf(entities())) {
            if (entity.isRemoved()) continue;
            entity.setOldPosAndRot();
            entity.f_19797_++;
            entity.m_8119_();
        }
        entities().removeIf(Entity::isRemoved);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
        // Time advances after the entities here; the game advances it before ticking them, so
        // entities see the new time.
        gameTime++;
    }
}
