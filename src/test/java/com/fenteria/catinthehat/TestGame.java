package com.fenteria.catinthehat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Starts the stand-in game with the mod as its Main does, types console lines and reads what it prints. */
final class TestGame {
    /**
     * There is one buffer for the whole JVM: System.out is swapped once, so the prints of every
     * game pile up here, and read marks where this game's prints begin.
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    static {
        System.setOut(new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));
    }

    private static TestGame current;
    final Main main;
    private int read;

    private TestGame(Path dir) {
        this.main = Main.launch(dir);
        // Skips what earlier games and the launch itself printed.
        this.read = OUTPUT.toString(StandardCharsets.UTF_8).length();
    }

    /** Stops the game a previous test left running, then starts one on the world in dir and runs a first tick. */
    static TestGame start(Path dir) {
        // Only one game runs at a time, so the old one is stopped first.
        if (current != null) current.main.stop();
        current = new TestGame(dir);
        current.run("wait 1");
        return current;
    }

    /** Runs the console lines; returns the lines printed meanwhile. */
    List<String> run(String... lines) {
        for (String line : lines) main.execute(line);
        String printed = OUTPUT.toString(StandardCharsets.UTF_8);
        // When nothing new was printed, this yields one empty line, so has() finds no non-empty
        // text in it.
        List<String> fresh = Arrays.asList(printed.substring(Math.min(read, printed.length())).split("\n"));
        read = printed.length();
        return fresh;
    }

    ServerLevel level() { return main.server().m_129783_(); }
    ServerPlayer player() { return main.player(); }

    List<CatEntity> cats() { return level().m_45976_(CatEntity.class, player().m_20191_().m_82400_(256D)); }

    /**
     * Throws IndexOutOfBoundsException when cats() is empty.
     */
    CatEntity cat() { return cats().get(0); }

    /** A natural Cat at x z targeting the player, whose once-per-Cat rolls chose neither an event nor teleport stalking. */
    CatEntity stalker(double x, double z) { return natural(x, z, "Cat event: NONE, remaining 0s; stalking stage 0"); }

    /** A natural Cat spawned at x z to hunt the player, tried until his first tick and /cattest status print the text. */
    CatEntity natural(double x, double z, String status) {
        // The rolls are random, so up to 300 fresh Cats are tried before the test fails.
        for (int attempt = 0; attempt < 300; attempt++) {
            run("/summon catinthehat:cat_in_the_hat " + x + " 64 " + z);
            CatEntity cat = cats().get(cats().size() - 1);
            cat.markNaturalEncounter();
            cat.m_6710_(player());
            // A Cat already in REVEAL is refused even when the status text matches.
            if (has(run("wait 1", "/cattest status"), status) && cat.phase() != CatEntity.REVEAL) return cat;
            // Removes each refused Cat so they don't pile up near the player.
            dismiss(cat);
        }
        throw new AssertionError("No natural Cat rolled " + status);
    }

    /** Removes a Cat even in a hide-and-seek round, as /cattest stop does. */
    static void dismiss(CatEntity cat) {
        RoundVehicleGuard.clear(cat);
        try {
            // ENCOUNTERS is reached by reflection, so renaming it turns every dismiss into an
            // IllegalStateException.
            Field encounters = AfterHoursEvents.class.getDeclaredField("ENCOUNTERS");
            encounters.setAccessible(true);
            ((Map<?, ?>) encounters.get(null)).remove(cat);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
        cat.m_146870_();
    }

    /**
     * Matches a substring of any line, so the text may be part of a longer printed line.
     */
    static boolean has(List<String> lines, String text) { return lines.stream().anyMatch(line -> line.contains(text)); }

    static long count(List<String> lines, String text) { return lines.stream().filter(line -> line.contains(text)).count(); }
}
