/*
 * Builds a plugins/sMusic folder with songs in its music folder, then starts a Server there that
 * enables the plug-in from the test class loader, with everything printed going into one buffer.
 * start and run each clear that buffer first, so each returns only its own output. run uses the
 * server that start created, so start must come first. pack, packEntry and editConfig read the
 * built resource-pack zip and rewrite config.yml in place.
 */
package org.talmevan.sMusic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import standin.Server;

/** Starts the stand-in server in a folder and enables sMusic from target/classes, as the server enables a jar. */
final class Harness {

    final File data;
    private final File folder;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Server server;

    Harness(File folder, String... songs) throws IOException {
        this.folder = folder;
        data = new File(folder, "plugins/sMusic");
        new File(data, "music").mkdirs();
        // Each song's content is "bytes of " plus its file name, so a test can tell which file
        // ended up in which pack entry.
        for (String song : songs) song(song, "bytes of " + song);
    }

    void song(String name, String bytes) throws IOException {
        Files.writeString(new File(data, "music/" + name).toPath(), bytes);
    }

    /** Starts the server and answers what the start printed. */
    String start(String bukkitVersion) throws Exception {
        printed.reset();
        server = new Server(folder, new PrintStream(printed, true, StandardCharsets.UTF_8), bukkitVersion);
        server.enable(Harness.class.getClassLoader());
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Runs console lines and answers what they printed. */
    String run(String... lines) {
        printed.reset();
        for (String line : lines) server.runLine(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    File pack() {
        return new File(data, "sMusic Resource Pack.zip");
    }

    String packEntry(String name) throws IOException {
        try (ZipFile zip = new ZipFile(pack())) {
            // getEntry gives null for a name the zip lacks, and getInputStream then throws, so a
            // missing entry fails the test.
            return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    void editConfig(String from, String to) throws IOException {
        File config = new File(data, "config.yml");
        // String.replace is literal and replaces every occurrence. If from is not in the file, the
        // file is rewritten unchanged and nothing signals it.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
    }
}
