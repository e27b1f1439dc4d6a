// Stand-in for Minecraft 1.20.1's integrated server (the game is not served here): one overworld, the players,
// the commands, and the world saved as JSON in world/level.json (changed blocks, entities with their saved tags,
// saved data, time, difficulty and game rules) and loaded back at the next start.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class MinecraftServer {
    private final Path worldFile;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands;

    public MinecraftServer(Path gameDir) {
        this.worldFile = gameDir.resolve("world").resolve("level.json");
        JsonObject saved = new JsonObject();
        try {
            if (Files.exists(worldFile)) saved = JsonParser.parseString(Files.readString(worldFile)).getAsJsonObject();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        Map<String, CompoundTag> data = new HashMap<>();
        if (saved.has("data")) saved.getAsJsonObject("data").entrySet()
                .forEach(entry -> data.put(entry.getKey(), CompoundTag.fromJson(entry.getValue().getAsJsonObject())));
        this.overworld = new ServerLevel(this, data);
        if (saved.has("gameTime")) {
            overworld.setGameTime(saved.get("gameTime").getAsLong());
            overworld.setDifficulty(Difficulty.valueOf(saved.get("difficulty").getAsString()));
            saved.getAsJsonObject("gameRules").entrySet().forEach(rule -> overworld.m_46469_().set(rule.getKey(), rule.getValue().getAsBoolean()));
            saved.getAsJsonObject("blocks").entrySet().forEach(block -> {
                String[] xyz = block.getKey().split(" ");
                overworld.changedBlocks().put(new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])),
                        BlockState.parse(block.getValue().getAsString()));
            });
            for (JsonElement element : saved.getAsJsonArray("entities")) {
                JsonObject json = element.getAsJsonObject();
                Entity entity = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(json.get("type").getAsString())).m_20615_(overworld);
                entity.load(CompoundTag.fromJson(json.getAsJsonObject("tag")));
                overworld.m_7967_(entity);
            }
        }
        this.commands = new Commands();
    }

    public ServerLevel m_129783_() { return overworld; }
    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }
    public PlayerList m_6846_() { return playerList; }
    public Commands getCommands() { return commands; }

    /** Joins a survival player at spawn, with a connection. */
    public ServerPlayer join() {
        ServerPlayer player = new ServerPlayer(overworld);
        player.m_7678_(0.5D, 64D, 0.5D, 0F, 0F);
        player.f_8906_ = new ServerGamePacketListenerImpl();
        playerList.m_11314_().add(player);
        overworld.m_7967_(player);
        return player;
    }

    /**
     * No ServerTickEvent is posted here; under Forge the server posts START and END around each
     * tick.
     */
    public void tick() { overworld.tick(); }

    public void stop() {
        for (ServerPlayer player : List.copyOf(playerList.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            player.f_8906_ = null;
        }
        playerList.m_11314_().clear();
        // The world is saved only here; the game also autosaves while running.
        save();
        // Only ServerStoppedEvent is posted; Forge also posts ServerStoppingEvent earlier in
        // shutdown, before the world is saved.
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    private void save() {
        JsonObject json = new JsonObject();
        json.addProperty("gameTime", overworld.m_46467_());
        json.addProperty("difficulty", overworld.m_46791_().name());
        JsonObject rules = new JsonObject();
        overworld.m_46469_().values().forEach(rules::addProperty);
        json.add("gameRules", rules);
        JsonObject blocks = new JsonObject();
        overworld.changedBlocks().forEach((pos, state) -> blocks.addProperty(pos.toString(), state.id()));
        json.add("blocks", blocks);
        JsonArray entities = new JsonArray();
        for (Entity entity : overworld.entities()) {
            // Players are skipped and saved nowhere, so join always starts a fresh player at
            // spawn; the game keeps each player's data in its own file.
            if (entity.isRemoved() || entity instanceof Player) continue;
            JsonObject saved = new JsonObject();
            saved.addProperty("type", ForgeRegistries.ENTITY_TYPES.getKey(entity.getType()).toString());
            saved.add("tag", entity.save().toJson());
            entities.add(saved);
        }
        json.add("entities", entities);
        JsonObject data = new JsonObject();
        overworld.m_8895_().save().forEach((name, tag) -> data.add(name, tag.toJson()));
        json.add("data", data);
        try {
            Files.createDirectories(worldFile.getParent());
            Files.writeString(worldFile, new GsonBuilder().setPrettyPrinting().create().toJson(json));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        System.out.println("[world] saved to " + worldFile);
    }
}
