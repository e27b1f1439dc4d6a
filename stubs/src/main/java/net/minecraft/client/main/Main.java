// Stand-in for Minecraft 1.20.1's client Main (the game is not served here): starts one game in one JVM (client
// and integrated server), loads the mod, opens the world, joins one survival player at spawn, then reads console
// lines from standard input. Lines starting with / go to the command dispatcher, except the host commands /tp,
// /setblock, /fill, /summon, /gamemode, /difficulty and /gamerule; "wait N" runs N ticks, "look" lists the
// entities near the player, "attack" hits the nearest one within reach, and "stop" (or the end of input) saves
// and quits. Everything the player would see or hear is printed, one prefixed line each.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

public final class Main {
    private final Minecraft client;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private boolean stopped;

    private Main(Path gameDir) {
        this.client = Minecraft.m_91087_();
        this.server = new MinecraftServer(gameDir);
        this.player = server.join();
        ClientLevel level = new ClientLevel(server.m_129783_());
        client.setLevel(level, new LocalPlayer(level, player));
    }

    public static void main(String[] args) throws IOException {
        Main game = launch(Path.of(args.length >= 2 && args[0].equals("--gameDir") ? args[1] : "."));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !game.stopped; line = input.readLine()) game.execute(line);
        game.stop();
    }

    /** Starts the game with the mod (loaded once per JVM, as the game does) and opens the world in gameDir. */
    public static Main launch(Path gameDir) {
        if (Minecraft.m_91087_() == null) new Minecraft();
        ModLoader.loadMods(gameDir);
        return new Main(gameDir);
    }

    public MinecraftServer server() { return server; }
    public ServerPlayer player() { return player; }

    public void tick(int ticks) {
        for (int i = 0; i < ticks && !stopped; i++) {
            server.tick();
            client.tick();
        }
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        server.stop();
        client.setLevel(null, null);
    }

    private static void feedback(String message) { System.out.println("[chat] " + message); }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    public void execute(String line) {
        String[] words = line.trim().split("\\s+");
        ServerLevel level = server.m_129783_();
        try {
            switch (words[0]) {
                case "" -> {}
                case "wait" -> tick(Integer.parseInt(words[1]));
                case "look" -> look();
                case "attack" -> attack();
                case "stop" -> stop();
                case "/tp" -> {
                    boolean turn = words.length > 5;
                    player.m_7678_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                            turn ? Float.parseFloat(words[4]) : player.getYRot(), turn ? Float.parseFloat(words[5]) : player.getXRot());
                    feedback("Teleported Player to " + player.m_20182_());
                }
                case "/setblock" -> {
                    // The change is always reported here; the game's /setblock fails when the
                    // block already has that state.
                    level.setBlock(pos(words, 1), BlockState.parse(words[4]));
                    feedback("Changed the block at " + pos(words, 1));
                }
                case "/fill" -> {
                    BlockPos a = pos(words, 1), b = pos(words, 4);
                    BlockState state = BlockState.parse(words[7]);
                    // Counts every position in the box, changed or not, and sets no size limit;
                    // the game's /fill counts only blocks that changed and refuses boxes over
                    // 32768 blocks.
                    int count = 0;
                    for (int x = Math.min(a.m_123341_(), b.m_123341_()); x <= Math.max(a.m_123341_(), b.m_123341_()); x++)
                        for (int y = Math.min(a.m_123342_(), b.m_123342_()); y <= Math.max(a.m_123342_(), b.m_123342_()); y++)
                            for (int z = Math.min(a.m_123343_(), b.m_123343_()); z <= Math.max(a.m_123343_(), b.m_123343_()); z++, count++)
                                level.setBlock(new BlockPos(x, y, z), state);
                    feedback("Successfully filled " + count + " block(s)");
                }
                case "/summon" -> summon(words);
                case "/gamemode" -> {
                    player.setGameMode(GameType.valueOf(words[1].toUpperCase(Locale.ROOT)));
                    feedback("Set own game mode to " + player.gameMode());
                }
                case "/difficulty" -> {
                    level.setDifficulty(Difficulty.valueOf(words[1].toUpperCase(Locale.ROOT)));
                    feedback("The difficulty has been set to " + level.m_46791_());
                }
                case "/gamerule" -> {
                    if (!words[2].equals("true") && !words[2].equals("false") || !level.m_46469_().set(words[1], Boolean.parseBoolean(words[2])))
                        throw new IllegalArgumentException("unknown rule or value");
                    feedback("Gamerule " + words[1] + " is now set to: " + words[2]);
                }
                default -> {
                    if (!words[0].startsWith("/")) throw new IllegalArgumentException("unknown console command");
                    server.getCommands().performPrefixedCommand(new CommandSourceStack(player), line.trim());
                }
            }
        } catch (RuntimeException error) {
            feedback("Invalid command: " + line.trim() + " (" + error.getMessage() + ")");
        }
    }

    private void summon(String[] words) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(words[1]));
        Entity entity = type == null ? null : type.m_20615_(server.m_129783_());
        if (entity == null) throw new IllegalArgumentException("unknown entity " + words[1]);
        entity.m_7678_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0F, 0F);
        if (entity instanceof Mob mob) mob.m_6518_(server.m_129783_(), server.m_129783_().m_6436_(entity.m_20183_()), MobSpawnType.COMMAND, null, null);
        server.m_129783_().m_7967_(entity);
        feedback("Summoned new " + type);
    }

    private List<Entity> nearby(double range) {
        return server.m_129783_().entities().stream()
                .filter(entity -> entity != player && !entity.isRemoved() && entity.m_20280_(player) <= range * range)
                .sorted(Comparator.comparingDouble(entity -> entity.m_20280_(player))).toList();
    }

    private void look() {
        List<Entity> entities = nearby(64D);
        if (entities.isEmpty()) System.out.println("[look] nothing within 64 blocks");
        for (Entity entity : entities) {
            String frame = client.lastFrame(entity);
            System.out.println(String.format(Locale.ROOT, "[look] %s, distance %.1f%s", entity, Math.sqrt(entity.m_20280_(player)),
                    frame == null ? "" : ", " + frame));
        }
    }

    private void attack() {
        // The nearest living entity is chosen by distance between positions up to 4.5, with no
        // line of sight; the game hits what the crosshair ray meets.
        LivingEntity target = (LivingEntity) nearby(4.5D).stream().filter(LivingEntity.class::isInstance).findFirst().orElse(null);
        if (target == null) {
            feedback("Nothing within reach to hit");
            return;
        }
        // Deals the bare attack damage attribute through hurt, with no cooldown, critical hits,
        // enchantments or knockback as the player's attack in the game applies.
        boolean hurt = target.m_6469_(new DamageSource(player), (float) player.getAttributeValue(Attributes.f_22281_));
        feedback((hurt ? "You hit " : "You cannot hurt ") + target);
    }
}
