/*
 * Saves the pacing of natural encounters as one saved-data entry on the level returned by
 * m_129783_: a grace end, the time the next encounter becomes due, and a single active Cat with
 * its deadline. plan resets all four after creation, a finished encounter, a player kill or an
 * expired deadline, putting the next encounter 6000 ticks plus a random draw after grace ends.
 * EncounterEvents reads due, active and canPlayAmbient on each pass, and calls started when it
 * spawns a natural Cat.
 */
package com.fenteria.catinthehat;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;

/** Natural-spawn pacing, stored with the overworld. */
public final class EncounterSchedule extends SavedData {
	public static final int INITIAL_GRACE = 18000;
	public static final int KILL_GRACE = 12000;
	public static final int MAX_WAIT = 36000;
	public static final int MIN_CHASE = 600;
	public static final int MAX_CHASE = 1200;

	private long graceUntil;
	private long nextEncounter;
	/**
	 * At most one Cat is tracked; activeUntil matters only while this is set.
	 */
	private UUID activeCat;
	private long activeUntil;

	public static EncounterSchedule get(ServerLevel level) {
		ServerLevel overworld = level.m_7654_().m_129783_();
		// Created on first access with grace counted from the current game time; later calls
		// return the stored instance or load it.
		return overworld.m_8895_().m_164861_(EncounterSchedule::load,
				() -> create(overworld.m_46467_(), overworld.f_46441_), "catinthehat_encounters");
	}

	public static EncounterSchedule create(long now, RandomSource random) {
		EncounterSchedule schedule = new EncounterSchedule();
		schedule.plan(now + INITIAL_GRACE, random);
		return schedule;
	}

	public static int chaseDuration(RandomSource random) {
		// The draw's bound is 1200 - 600 + 1 = 601, added to MIN_CHASE.
		return MIN_CHASE + random.m_188503_(MAX_CHASE - MIN_CHASE + 1);
	}

	private void plan(long graceEnd, RandomSource random) {
		graceUntil = graceEnd;
		// Example: graceEnd 30000 and a draw of 0 give nextEncounter 36000.
		nextEncounter = graceEnd + (random.m_188503_(12001) + 6000);
		activeCat = null;
		activeUntil = 0L;
		m_77762_();
	}

	public boolean inGrace(long now) {
		return now < graceUntil;
	}

	public boolean due(long now) {
		return activeCat == null && !inGrace(now) && now >= nextEncounter;
	}

	public boolean active() {
		return activeCat != null;
	}

	public long nextEncounter() {
		return nextEncounter;
	}

	public long graceUntil() {
		return graceUntil;
	}

	/**
	 * Example: with nextEncounter 50000 and a 600-tick clip, now must be below 49200.
	 */
	public boolean canPlayAmbient(long now, int duration) {
		// Keep quiet during an active hunt and a 10-second lead-in before spawn.
		return activeCat == null && now + duration + 200L < nextEncounter;
	}

	public void started(UUID cat, long deadline) {
		activeCat = cat;
		activeUntil = deadline;
		m_77762_();
	}

	public void finished(UUID cat, long now, RandomSource random) {
		// A Cat other than the recorded one changes nothing. Grace ends now, so the next encounter
		// is only the random gap away.
		if (cat.equals(activeCat))
			plan(now, random);
	}

	public void killedPlayer(long now, RandomSource random) {
		// A kill clears any active Cat and restarts pacing after KILL_GRACE.
		plan(now + KILL_GRACE, random);
	}

	public void expireUnloaded(long now, RandomSource random) {
		// Frees the slot when the recorded Cat has not reported finishing by its deadline.
		if (activeCat != null && now >= activeUntil)
			plan(now, random);
	}

	public static EncounterSchedule load(CompoundTag tag) {
		EncounterSchedule schedule = new EncounterSchedule();
		schedule.graceUntil = tag.m_128454_("GraceUntil");
		schedule.nextEncounter = tag.m_128454_("NextEncounter");
		// ActiveCat is stored only while it is set, so a missing key means no active encounter.
		schedule.activeCat = tag.m_128403_("ActiveCat") ? tag.m_128342_("ActiveCat") : null;
		schedule.activeUntil = tag.m_128454_("ActiveUntil");
		return schedule;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128356_("GraceUntil", graceUntil);
		tag.m_128356_("NextEncounter", nextEncounter);
		tag.m_128356_("ActiveUntil", activeUntil);
		if (activeCat != null)
			tag.m_128362_("ActiveCat", activeCat);
		return tag;
	}
}
