package com.fenteria.catinthehat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Starts the stand-in game with the mod as its Main does, types console lines and reads what it prints. */
final class TestGame {
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    static {
        System.setOut(new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));
    }

    final Main main;
    private int read;

    private TestGame(Path dir) {
        this.main = Main.launch(dir);
        this.read = OUTPUT.toString(StandardCharsets.UTF_8).length();
    }

    static TestGame start(Path dir) { return new TestGame(dir); }

    /** Runs the console lines; returns the lines printed meanwhile. */
    List<String> run(String... lines) {
        for (String line : lines) main.execute(line);
        String printed = OUTPUT.toString(StandardCharsets.UTF_8);
        List<String> fresh = Arrays.asList(printed.substring(Math.min(read, printed.length())).split("\n"));
        read = printed.length();
        return fresh;
    }

    ServerLevel level() { return main.server().m_129783_(); }
    ServerPlayer player() { return main.player(); }

    static boolean has(List<String> lines, String text) { return lines.stream().anyMatch(line -> line.contains(text)); }
}
