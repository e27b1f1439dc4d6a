/*
 * Drives the Cat in the Hat encounters on the server. On every 20th game tick it expires stale
 * encounters, and when the schedule allows it starts a natural encounter near a randomly chosen
 * eligible player. Otherwise it plays ambient audio to each player on that player's own timer.
 * Natural and command spawns both go through spawnEncounter, which records natural Cats in the
 * shared EncounterSchedule so later passes see an active encounter. NEXT_AMBIENT holds per-player
 * ambient due times: commands reset them, and logout and server stop clear them. Player deaths are
 * credited to the Cat that caused them, and operator commands test audio, spawn Cats or clear
 * them.
 */
package com.fenteria.catinthehat;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "catinthehat", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EncounterEvents {
	/**
	 * Game time at which each player's next ambient cue may play, keyed by player UUID. An entry
	 * is filled on the player's first check and lives only in memory.
	 */
	private static final Map<UUID, Long> NEXT_AMBIENT = new HashMap<>();

	private EncounterEvents() {
	}

	/**
	 * A player counts only when all three checks pass. The same test filters natural targets and
	 * decides whether a command-spawned Cat starts hunting.
	 */
	private static boolean eligible(ServerPlayer player) {
		return player.m_6084_() && !player.m_7500_() && !player.m_5833_();
	}

	/**
	 * Lowest priority makes this handler run after the others on the Forge bus. Credit goes to a
	 * Cat that is the damage source's entity, otherwise to a Cat returned by the player's
	 * m_21232_; deaths of non-players and kills by anything else are ignored.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void playerDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (event.getSource().m_7639_() instanceof CatEntity cat)
			cat.killedPlayer(player);
		else if (player.m_21232_() instanceof CatEntity cat)
			cat.killedPlayer(player);
	}

	@SubscribeEvent
	public static void levelTick(TickEvent.LevelTickEvent event) {
		// AfterHoursEvents receives every tick event, in both phases and for every level, before
		// the filters below apply.
		AfterHoursEvents.worldTick(event);
		// Only the END phase of a ServerLevel whose key equals Level.f_46428_ continues.
		if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
				|| level.m_46472_() != Level.f_46428_)
			return;
		EncounterSchedule schedule = EncounterSchedule.get(level);
		long now = level.m_46467_();
		// With this check, game time 4020 passes and 4021 returns.
		if (now % 20L != 0L)
			return;
		// Runs before the counts below, so an encounter past its deadline no longer blocks
		// spawning on this same pass.
		schedule.expireUnloaded(now, level.f_46441_);
		List<? extends CatEntity> cats = level.m_143280_(CatInTheHatMod.CAT.get(), LivingEntity::m_6084_);
		List<ServerPlayer> players = level.m_6907_().stream().filter(EncounterEvents::eligible).toList();

		// No eligible players, or Peaceful difficulty, stops both spawning and ambient audio.
		if (players.isEmpty() || level.m_46791_() == Difficulty.PEACEFUL)
			return;

		// Quiet means no live Cat of this type is found and the schedule has no active Cat. Both
		// spawning and ambient audio require it.
		boolean quiet = cats.isEmpty() && !schedule.active();
		// A natural spawn also needs the config switch, a due schedule and the f_46134_ game rule.
		if (CatConfig.NATURAL_ENCOUNTERS.get() && schedule.due(now) && quiet
				&& level.m_46469_().m_46207_(GameRules.f_46134_)) {
			// Starts at a random player and wraps around, so each player is tried once: with 3
			// players and first = 2 the order is 2, 0, 1. The first success ends the tick and
			// skips ambient audio.
			int first = level.f_46441_.m_188503_(players.size());
			for (int i = 0; i < players.size(); i++) {
				if (spawnEncounter(players.get((first + i) % players.size()), true))
					return;
			}
		}

		if (!quiet || !CatConfig.AMBIENT_AUDIO.get())
			return;
		for (ServerPlayer player : players) {
			// A player seen for the first time gets a fresh random delay rather than hearing audio
			// at once.
			long due = NEXT_AMBIENT.computeIfAbsent(player.m_20148_(), id -> now + ambientDelay(level));
			if (now < due)
				continue;
			// A random boolean chooses between the talking recording and the music clip;
			// AudioNetwork supplies their lengths.
			boolean full = level.f_46441_.m_188499_();
			int duration = full ? AudioNetwork.AMBIENT_TALK_TICKS : AudioNetwork.AMBIENT_MUSIC_TICKS;
			// The clip is skipped if it would run into the lead-in before the next encounter. The
			// due time is left as it is, so the player is retried on the next pass, possibly with
			// the other clip.
			if (!schedule.canPlayAmbient(now, duration))
				continue;
			AudioNetwork.ambient(player, full);
			// The next cue waits for this clip to end, plus a new random gap.
			NEXT_AMBIENT.put(player.m_20148_(), now + duration + ambientDelay(level));
		}
	}

	/**
	 * Gap in ticks: a draw of 0 gives 90 * 20 = 1800, and a draw of 150 gives 240 * 20 = 4800.
	 */
	private static long ambientDelay(ServerLevel level) {
		return (90 + level.f_46441_.m_188503_(151)) * 20L;
	}

	/**
	 * Refuses when the caller fails the first check, or when any live Cat lies in the box built by
	 * m_82400_(128D) around the caller. On success it pushes the caller's natural timer past the
	 * clip, so the scheduler does not start a second clip over this one.
	 */
	private static int testAmbient(CommandSourceStack source, boolean full) throws CommandSyntaxException {
		ServerPlayer player = source.m_81375_();
		if (!player.m_6084_() || !player.m_284548_()
				.m_6443_(CatEntity.class, player.m_20191_().m_82400_(128D), LivingEntity::m_6084_)
				.isEmpty()) {
			source.m_81352_(Component.m_237113_("Clear nearby Cats first so ambient audio cannot overlap an encounter."));
			return 0;
		}
		AudioNetwork.ambient(player, full);
		int duration = full ? AudioNetwork.AMBIENT_TALK_TICKS : AudioNetwork.AMBIENT_MUSIC_TICKS;
		NEXT_AMBIENT.put(player.m_20148_(), player.m_284548_().m_46467_() + duration + ambientDelay(player.m_284548_()));
		source.m_288197_(() -> Component.m_237113_(full
				? "Playing the full ambient talking recording." : "Playing 30 seconds of ambient music."), false);
		return 1;
	}

	/**
	 * Tries up to 64 random columns at a distance of 16 plus a random draw from the player, and up
	 * to 13 heights in each column. It spawns at the first spot that passes the block and
	 * clearance checks. Returns true only after the Cat is added to the level; it returns false on
	 * Peaceful, when no spot fits, or when creating or adding the Cat fails.
	 */
	public static boolean spawnEncounter(ServerPlayer player, boolean natural) {
		ServerLevel level = player.m_284548_();
		if (level.m_46791_() == Difficulty.PEACEFUL)
			return false;
		for (int tries = 0; tries < 64; tries++) {
			double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
			double distance = 16 + level.f_46441_.m_188503_(21);
			int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
			int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
			if (!level.m_46805_(new BlockPos(x, (int) player.m_20186_(), z)))
				continue;
			// The first 48 tries search from the player's own block height; the last 16 use the
			// MOTION_BLOCKING_NO_LEAVES heightmap of the column.
			int search = tries < 48 ? player.m_20183_().m_123342_()
					: level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			// Alternate above and below the base height, moving outward.
			for (int offset = 0; offset <= 12; offset++) {
				// Offsets 0, 1, 2, 3, 4 give y = search, search-1, search+1, search-2, search+2,
				// ending with search-6 at offset 11 and search+6 at offset 12.
				int y = search + (offset % 2 == 0 ? offset / 2 : -((offset + 1) / 2));
				BlockPos pos = new BlockPos(x, y, z);
				if (!level.m_46739_(pos)
						|| !level.m_6425_(pos.m_7495_()).m_76178_() || !level.m_6425_(pos).m_76178_())
					continue;
				if (!level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_()))
					continue;
				CatEntity cat = CatInTheHatMod.CAT.get().m_20615_(level);
				if (cat == null)
					return false;
				cat.m_7678_(x + 0.5D, y, z + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
				// Clearance box reaching 0.2 past each side of the block and 3.9 high. If either
				// check on it fails, the next height is tried.
				AABB box = new AABB(x - 0.2D, y, z - 0.2D, x + 1.2D, y + 3.9D, z + 1.2D);
				if (!level.m_45756_(cat, box) || level.m_46855_(box))
					continue;
				// Initialisation and the natural flag are applied before the Cat is added to the
				// level.
				cat.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
				if (natural)
					cat.markNaturalEncounter();
				// A failed add gives up entirely instead of trying other spots.
				if (!level.m_7967_(cat))
					return false;
				// A natural Cat only targets the player: he stalks or plays an event before he reveals.
				if (natural)
					cat.m_6710_(player);
				else if (eligible(player))
					cat.beginHunt(player);
				// He vanishes unrevealed after 3000 ticks; a reveal adds at most MAX_CHASE.
				if (natural)
					EncounterSchedule.get(level).started(cat.m_20148_(), level.m_46467_() + 3000 + EncounterSchedule.MAX_CHASE);
				// For a natural spawn the deadline is 3000 + 1200 = 4200 ticks ahead. After it,
				// expireUnloaded frees the schedule even if finished is never called.
				return true;
			}
		}
		// None of the 64 columns held a usable spot.
		return false;
	}

	@SubscribeEvent
	public static void commands(RegisterCommandsEvent event) {
		StalkingTestCommands.register(event);
		event.getDispatcher().register(Commands.m_82127_("catinthehat")
				.requires(source -> source.m_6761_(2))
				.then(Commands.m_82127_("ambient")
						.then(Commands.m_82127_("music").executes(context -> testAmbient(context.getSource(), false)))
						.then(Commands.m_82127_("talk").executes(context -> testAmbient(context.getSource(), true)))
						.then(Commands.m_82127_("stop").executes(context -> {
							ServerPlayer player = context.getSource().m_81375_();
							AudioNetwork.stopAmbient(player);
							// Stopping the test still pushes the next natural cue back by a fresh
							// gap.
							NEXT_AMBIENT.put(player.m_20148_(), player.m_284548_().m_46467_() + ambientDelay(player.m_284548_()));
							context.getSource().m_288197_(() -> Component.m_237113_("Stopped ambient test audio."), false);
							return 1;
						})))
				.then(Commands.m_82127_("encounter").executes(context -> {
					ServerPlayer player = context.getSource().m_81375_();
					// Command spawns are not natural: they make no schedule entry, and hunting
					// begins only if the caller is eligible.
					if (!spawnEncounter(player, false)) {
						context.getSource().m_81352_(Component.m_237113_("No open ground nearby, or difficulty is Peaceful. Try an open area with space above."));
						return 0;
					}
					context.getSource().m_288197_(() -> Component.m_237113_("The Cat is nearby. He hunts in Survival or Adventure."), false);
					return 1;
				}))
				.then(Commands.m_82127_("clear").executes(context -> {
					// Discards every Cat in a 256-sized box around the source position and returns
					// the count as the command result.
					int removed = 0;
					for (CatEntity cat : context.getSource().m_81372_().m_45976_(
							CatEntity.class, AABB.m_165882_(context.getSource().m_81371_(), 256D, 256D, 256D))) {
						cat.m_146870_();
						removed++;
					}
					// Copied into an effectively final local so the message lambda can capture it.
					int count = removed;
					context.getSource().m_288197_(() -> Component.m_237113_("Removed " + count + " nearby Cat in the Hat entities."), false);
					return removed;
				})));
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Removing the entry gives a returning player a fresh delay.
		NEXT_AMBIENT.remove(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void serverStopped(ServerStoppedEvent event) {
		// The map is static and would outlive a stopped server in the same JVM, so it is emptied
		// here.
		NEXT_AMBIENT.clear();
	}
}
