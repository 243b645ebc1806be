/*
 * Checks what enabling sMusic writes to its data folder: config.yml, and the resource-pack zip
 * built from the music folder. Each test makes its own Harness in a fresh temporary folder. Some
 * start the server several times in the same folder to see what a later start keeps, rebuilds or
 * takes from the config. Pack files are read back through ZipFile and SnakeYAML, which also parses
 * JSON, so sounds.json and pack.mcmeta load as maps.
 */
package org.talmevan.sMusic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class ResourcePackTest {

    /**
     * The first two names give the same key, so the pack has to suffix one of them.
     */
    private static final String[] SONGS = {"My Song.ogg", "my_song.ogg", "Canción (Live)!.ogg"};
    private static final String V1_21 = "1.21.4-R0.1-SNAPSHOT";

    @TempDir
    File folder;

    @Test
    void enableWritesTheConfigWithItsHeaderAndEveryKeyKeepingWhatTheUserSet() throws Exception {
        Harness harness = new Harness(folder);
        // A config with only sound_category exists before the first start, so the start must keep
        // that value and add every other key.
        Files.writeString(new File(harness.data, "config.yml").toPath(), "sound_category: MUSIC\n");

        String printed = harness.start(V1_21);

        assertTrue(printed.contains("§7 sMusic §a[Enabled ✓]"), printed);
        String config = Files.readString(new File(harness.data, "config.yml").toPath());
        // The header is written as lines starting with "# ".
        assertTrue(config.startsWith("# --------------------------\n# sMusic Configuration\n"), config);
        Map<String, Object> values = new Yaml().load(config);
        assertEquals("MUSIC", values.get("sound_category"));
        // -1 is the default; the next test shows it takes the pack format from the server version.
        assertEquals(-1, values.get("pack_format"));
        assertEquals("sMusic Resource Pack", values.get("resource_pack_name"));
        assertEquals("§dsMusic§f | §7§lContains the sMusic Files", values.get("resource_pack_description"));
        assertEquals(Map.of("show_now_playing", true,
                "now_playing", "\n\n    &b♫ &7Estas Escuchando: &d&l%song%&b ♪\n\n"), values.get("messages"));
    }

    @Test
    void thePackHoldsEverySongUnderItsKeyWithMetadataAndLogo() throws Exception {
        Harness harness = new Harness(folder, SONGS);
        harness.start(V1_21);

        try (ZipFile zip = new ZipFile(harness.pack())) {
            for (String sound : new String[] {"my_song", "my_song_2", "canci_n_live"}) {
                assertTrue(zip.getEntry("assets/minecraft/sounds/" + sound + ".ogg") != null, sound);
            }
            // pack.png has exactly the bytes of the logo.png the plug-in leaves in its data
            // folder.
            assertArrayEquals(Files.readAllBytes(new File(harness.data, "logo.png").toPath()),
                    zip.getInputStream(zip.getEntry("pack.png")).readAllBytes());
        }
        // my_song_2.ogg holds the bytes of my_song.ogg, which shows that the lowercase file got
        // the suffix.
        assertEquals("bytes of my_song.ogg", harness.packEntry("assets/minecraft/sounds/my_song_2.ogg"));
        Map<String, Object> sounds = new Yaml().load(harness.packEntry("assets/minecraft/sounds.json"));
        assertEquals(Set.of("custom.my_song", "custom.my_song_2", "custom.canci_n_live"), sounds.keySet());
        // With pack_format -1 on 1.21.4, pack.mcmeta gets format 32 and the configured
        // description.
        assertEquals(Map.of("pack_format", 32, "description", "§dsMusic§f | §7§lContains the sMusic Files"),
                new Yaml().<Map<String, Object>>load(harness.packEntry("pack.mcmeta")).get("pack"));
    }

    @Test
    void packFormatFollowsTheServerVersionUnlessTheConfigSetsOne() throws Exception {
        Harness harness = new Harness(folder, SONGS);
        // Bukkit 1.20.4 gives format 26, and 1.19.2 below gives 15.
        harness.start("1.20.4-R0.1-SNAPSHOT");
        assertTrue(harness.packEntry("pack.mcmeta").contains("\"pack_format\": 26,"));

        // Deleting the pack makes sure this start writes one, as the later test shows.
        harness.pack().delete();
        harness.start("1.19.2-R0.1-SNAPSHOT");
        assertTrue(harness.packEntry("pack.mcmeta").contains("\"pack_format\": 15,"));

        // A pack_format set in the config wins over the one derived from the version, here 18
        // instead of 32.
        harness.editConfig("pack_format: -1", "pack_format: 18");
        harness.start(V1_21);
        assertTrue(harness.packEntry("pack.mcmeta").contains("\"pack_format\": 18,"));
    }

    @Test
    void aStartWithNothingChangedKeepsThePackAndAnyChangeRebuildsIt() throws Exception {
        Harness harness = new Harness(folder, SONGS);
        harness.start(V1_21);
        // An old modification time is stamped so the next check can see whether the pack was
        // rewritten.
        harness.pack().setLastModified(1_000_000L);

        assertTrue(harness.start(V1_21).contains("No changes detected"));
        assertEquals(1_000_000L, harness.pack().lastModified());

        harness.pack().delete();
        assertTrue(harness.start(V1_21).contains("Resource pack generated/updated with 3 song(s)."));

        // Same song names but new content still rebuilds, and the pack then holds the new bytes.
        harness.song("My Song.ogg", "other bytes");
        assertTrue(harness.start(V1_21).contains("Resource pack generated/updated with 3 song(s)."));
        assertEquals("other bytes", harness.packEntry("assets/minecraft/sounds/my_song.ogg"));

        // In the file this is a double-quoted YAML value holding quotes, a backslash and a \n
        // escape. Read back from pack.mcmeta as say "hi" \ then a line break, it shows that the
        // JSON escapes each of them.
        harness.editConfig("resource_pack_description: §dsMusic§f | §7§lContains the sMusic Files",
                "resource_pack_description: \"say \\\"hi\\\" \\\\ \\nnext\"");
        assertTrue(harness.start(V1_21).contains("Resource pack generated/updated with 3 song(s)."));
        assertEquals("say \"hi\" \\ \nnext",
                new Yaml().<Map<String, Map<String, Object>>>load(harness.packEntry("pack.mcmeta")).get("pack").get("description"));
    }

    @Test
    void anEmptyMusicFolderWritesNoPackAndWarns() throws Exception {
        Harness harness = new Harness(folder);

        // The warning comes through the plug-in logger as [WARNING] [sMusic], and no zip is
        // written at all.
        assertTrue(harness.start(V1_21).contains("[WARNING] [sMusic] ⚠️ No .ogg files found in /music."));
        assertFalse(harness.pack().exists());
    }
}
