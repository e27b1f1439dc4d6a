/*
 * Tests EncounterSchedule directly against explicit game times, without ticking a world. It covers
 * when an encounter is due, and how starting a Cat, finishing one, a kill and an expired deadline
 * reset the grace period and the next encounter. It also covers when ambient audio may play and
 * whether a saved schedule loads with the same values.
 */
package com.fenteria.catinthehat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.util.RandomSource;

/** The schedule's rules that natural encounters and ambient audio rest on. */
class EncounterScheduleTest {
    /**
     * A real random source is used, so the tests check ranges rather than exact encounter times.
     */
    private final RandomSource random = RandomSource.m_216327_();

    @Test
    void dueOnlyAfterGraceAndNextEncounterAndWhileNoneIsActive() {
        // Created at 1000, grace ends 18000 ticks later at 19000, and the first encounter falls
        // 24000 to 36000 ticks after creation.
        EncounterSchedule schedule = EncounterSchedule.create(1000L, random);
        assertEquals(19000L, schedule.graceUntil());
        assertTrue(schedule.nextEncounter() >= 25000L && schedule.nextEncounter() <= 37000L);
        assertFalse(schedule.due(schedule.nextEncounter() - 1));
        assertTrue(schedule.due(schedule.nextEncounter()));
        // Starting a Cat with a deadline makes the schedule active, and no encounter is due while
        // it is.
        schedule.started(UUID.randomUUID(), schedule.nextEncounter() + 4000L);
        assertTrue(schedule.active());
        assertFalse(schedule.due(schedule.nextEncounter() + 10L));
    }

    @Test
    void finishingTheActiveCatPlansTheNextOneAndOtherCatsDoNot() {
        EncounterSchedule schedule = EncounterSchedule.create(0L, random);
        UUID cat = UUID.randomUUID();
        schedule.started(cat, 50000L);
        // Finishing a UUID that is not the active Cat changes nothing.
        schedule.finished(UUID.randomUUID(), 40000L, random);
        assertTrue(schedule.active());
        schedule.finished(cat, 40000L, random);
        assertFalse(schedule.active());
        // Finishing at 40000 sets grace to that moment and plans the next encounter 6000 to 18000
        // ticks later.
        assertEquals(40000L, schedule.graceUntil());
        assertTrue(schedule.nextEncounter() >= 46000L && schedule.nextEncounter() <= 58000L);
    }

    @Test
    void aKillGivesTenMinutesOfGrace() {
        EncounterSchedule schedule = EncounterSchedule.create(0L, random);
        schedule.started(UUID.randomUUID(), 50000L);
        // A kill at 30000 ends the active encounter and sets grace to 42000, 12000 ticks or ten
        // minutes at 20 ticks a second.
        schedule.killedPlayer(30000L, random);
        assertFalse(schedule.active());
        assertEquals(42000L, schedule.graceUntil());
        assertFalse(schedule.due(41999L));
    }

    @Test
    void anActiveCatPastItsDeadlineExpires() {
        EncounterSchedule schedule = EncounterSchedule.create(0L, random);
        schedule.started(UUID.randomUUID(), 30000L);
        // The deadline counts as reached at 30000 exactly; one tick earlier the Cat stays active.
        schedule.expireUnloaded(29999L, random);
        assertTrue(schedule.active());
        schedule.expireUnloaded(30000L, random);
        assertFalse(schedule.active());
        assertEquals(30000L, schedule.graceUntil());
    }

    @Test
    void ambientStopsShortOfTheNextEncounterAndDuringOne() {
        EncounterSchedule schedule = EncounterSchedule.create(0L, random);
        long next = schedule.nextEncounter();
        // A 600-tick cue fits at next minus 801 but not at next minus 800, so it must end more
        // than 200 ticks before the next encounter.
        assertTrue(schedule.canPlayAmbient(next - 801L, 600));
        assertFalse(schedule.canPlayAmbient(next - 800L, 600));
        schedule.started(UUID.randomUUID(), next + 5000L);
        // While an encounter is active, ambient audio is refused even at time 0.
        assertFalse(schedule.canPlayAmbient(0L, 600));
    }

    @Test
    void savedScheduleLoadsTheSame() {
        EncounterSchedule schedule = EncounterSchedule.create(500L, random);
        UUID cat = UUID.randomUUID();
        schedule.started(cat, 70000L);
        // Round-trips through m_7176_ into a fresh CompoundTag and back through load.
        EncounterSchedule loaded = EncounterSchedule.load(schedule.m_7176_(new net.minecraft.nbt.CompoundTag()));
        assertEquals(schedule.graceUntil(), loaded.graceUntil());
        assertEquals(schedule.nextEncounter(), loaded.nextEncounter());
        // The active Cat's deadline and UUID survive the round trip: the loaded copy stays active
        // just before 70000 and ends when that UUID finishes.
        loaded.expireUnloaded(69999L, random);
        assertTrue(loaded.active());
        loaded.finished(cat, 69999L, random);
        assertFalse(loaded.active());
    }
}
