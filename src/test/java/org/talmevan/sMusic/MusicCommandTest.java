/*
 * Runs the /music command end to end and compares the exact text that the console and each player
 * printed, § colour codes included, so any change to a message or its order breaks these tests.
 * Before each test a fresh folder gets three songs, two of whose names clash once made into keys.
 * A 1.21 server starts, and Steve and Alex join without op rights.
 */
package org.talmevan.sMusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicCommandTest {

    /**
     * Ends in a newline because the console prints each message on its own line.
     */
    private static final String USAGE = "§eUsage: §f/music <reload|play|stop|list>\n";
    /**
     * The now-playing text up to where the song name goes, with the & codes of the config default
     * turned into § codes.
     */
    private static final String NOW_PLAYING = "    §b♫ §7Estas Escuchando: §d§l";

    @TempDir
    File folder;
    private Harness harness;

    @BeforeEach
    void start() throws Exception {
        // "My Song" and "my_song" both give the key my_song, so the one listed second, "my_song",
        // gets custom.my_song_2. "Canción (Live)!" gives canci_n_live: each run of other
        // characters becomes one underscore, and the trailing ")!" leaves none.
        harness = new Harness(folder, "My Song.ogg", "my_song.ogg", "Canción (Live)!.ogg");
        harness.start("1.21.4-R0.1-SNAPSHOT");
        // Join order fixes Steve before Alex in @a replies and in the player completions.
        harness.run("join Steve", "join Alex");
    }

    @Test
    void musicWithNoOrAnUnknownArgumentShowsTheUsage() {
        // The server strips the leading slash, so both lines reach the command, and neither
        // argument is known.
        assertEquals(USAGE + USAGE, harness.run("music", "/music shuffle"));
    }

    @Test
    void listShowsEachSongWithItsPlaysoundKey() {
        assertEquals("""
                §7Available songs:
                §f- Canción (Live)! §7(/playsound custom.canci_n_live)
                §f- My Song §7(/playsound custom.my_song)
                §f- my_song §7(/playsound custom.my_song_2)
                """, harness.run("music list"));
    }

    @Test
    void playSendsTheSongsKeyAndNowPlayingToEachTarget() {
        // Both the song name and the player name match in any case. The sound plays at the player
        // with the default MASTER category, and only the console gets the vanilla /playsound line.
        assertEquals("[Steve] hears custom.my_song at Steve (category MASTER, volume 1.0, pitch 1.0)\n"
                + "[Steve] \n[Steve] " + NOW_PLAYING + "My Song§b ♪\n[Steve] \n"
                + "§aPlaying §fMy Song §afor 1 player(s).\n"
                + "§7Vanilla command: /playsound custom.my_song master @p\n", harness.run("music play MY SONG steve"));

        // A song can also be named by its key without "custom."; @a reaches both online players.
        String toAll = harness.run("music play my_song_2 @a");
        assertTrue(toAll.contains("[Steve] hears custom.my_song_2 ") && toAll.contains("[Alex] hears custom.my_song_2 "), toAll);
        assertTrue(toAll.contains("§aPlaying §fmy_song_2 §afor 2 player(s)."), toAll);

        // Run by a player, @p and no target both mean that player, and the name with accents,
        // spaces and punctuation matches in any case.
        for (String command : new String[] {"music play Canción (Live)! @p", "music play canción (live)!"}) {
            String toSelf = harness.run("as Alex " + command);
            assertTrue(toSelf.startsWith("[Alex] hears custom.canci_n_live "), toSelf);
            assertTrue(toSelf.contains("[Alex] §aPlaying §fCanción (Live)! §afor 1 player(s)."), toSelf);
        }
    }

    @Test
    void stopStopsEachTargetsSounds() {
        assertEquals("[Steve] all sounds stopped\n[Alex] all sounds stopped\n§aMusic stopped for 2 player(s).\n",
                harness.run("music stop @a"));
        // With no target, a player stops their own sounds, and the reply goes to that player
        // rather than the console.
        assertEquals("[Alex] all sounds stopped\n[Alex] §aMusic stopped for 1 player(s).\n", harness.run("as Alex music stop"));
    }

    @Test
    void reloadTakesHandEditsAndNewSongsForTheConsoleAndOpsOnly() throws Exception {
        // OnlinePlayer grants permissions only to ops, so Steve is refused here.
        assertEquals("[Steve] §cYou do not have permission.\n", harness.run("as Steve music reload"));

        harness.editConfig("sound_category: MASTER", "sound_category: MUSIC");
        harness.editConfig("resource_pack_description: §dsMusic§f", "resource_pack_description: §dReloaded§f");
        harness.editConfig("show_now_playing: true", "show_now_playing: false");
        harness.song("New Song.ogg", "new bytes");
        // Steve is made op first, so the reload is allowed and its reply goes to him. The count of
        // 4 is the three songs plus New Song.
        String reloaded = harness.run("op Steve", "as Steve music reload");
        assertTrue(reloaded.contains("Resource pack generated/updated with 4 song(s)."), reloaded);
        assertTrue(reloaded.endsWith("[Steve] §aConfiguration and resource pack reloaded successfully.\n"), reloaded);
        assertTrue(harness.packEntry("pack.mcmeta").contains("§dReloaded§f"));
        assertEquals("new bytes", harness.packEntry("assets/minecraft/sounds/new_song.ogg"));

        assertTrue(harness.run("music list").contains("§f- New Song §7(/playsound custom.new_song)"));
        String played = harness.run("music play new song Steve");
        // The reload took sound_category MUSIC, and show_now_playing false suppresses the
        // now-playing lines.
        assertTrue(played.startsWith("[Steve] hears custom.new_song at Steve (category MUSIC,"), played);
        assertFalse(played.contains(NOW_PLAYING), played);
    }

    @Test
    void tabOffersSubcommandsThenSongsThenPlayers() {
        // Each tab line ends in a space, so the last argument is empty. The first argument offers
        // subcommands. After play, it offers song names without .ogg. After a song or after stop,
        // it offers online players, then @a and @p. After list, it offers nothing.
        assertEquals("""
                [Server] Completions: reload, play, stop, list
                [Server] Completions: Canción (Live)!, My Song, my_song
                [Server] Completions: Steve, Alex, @a, @p
                [Server] Completions: Steve, Alex, @a, @p
                [Server] Completions: (none)
                """, harness.run("tab music ", "tab music play ", "tab music play my_song ", "tab music stop ", "tab music list "));
    }

    @Test
    void playAndStopTellTheSenderWhatIsWrong() {
        // play with no name prints its own usage, not the general one.
        assertEquals("§eUsage: §f/music play <name> [player/@a/@p]\n", harness.run("music play"));
        String available = "§7Available songs: §fCanción (Live)!, My Song, my_song\n";
        assertEquals("§cSong not found: nope\n" + available, harness.run("music play nope Steve"));
        // The last word names a target only when that player is online, so it is read as part of the name.
        assertEquals("§cSong not found: my song Nobody\n" + available, harness.run("music play my song Nobody"));
        assertEquals("§cPlayer not found: Nobody\n", harness.run("music stop Nobody"));
        String noTarget = "§cYou must specify a player from console.\n";
        // The console has no self to target, so play and stop without a player both refuse.
        assertEquals(noTarget + noTarget, harness.run("music play my song", "music stop"));

        // Once the music folder is emptied and reloaded, list reports no songs instead of an empty
        // list.
        for (File song : new File(harness.data, "music").listFiles()) song.delete();
        harness.run("music reload");
        assertEquals("§cNo songs available.\n", harness.run("music list"));
    }
}
