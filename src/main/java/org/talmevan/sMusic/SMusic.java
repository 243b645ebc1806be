/*
 * Builds a Minecraft resource pack from the .ogg files in the plugin's music folder and serves a
 * /music command that plays, stops and lists those songs. On enable and on reload,
 * generateResourcePack copies each song under a cleaned sound key, writes sounds.json and
 * pack.mcmeta, and zips the result. It skips the rebuild when a stored hash of the folder and the
 * pack-related config is unchanged. loadSounds then rebuilds the three name maps the command and
 * tab completion read, using the same sort and suffix rules so the keys match the ones inside the
 * zip.
 */
package org.talmevan.sMusic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.SoundCategory;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SMusic extends JavaPlugin implements CommandExecutor, TabCompleter {

    private File musicFolder;
    /**
     * Zip path derived from the cleaned resource_pack_name; set in onEnable and again on reload,
     * since the name may change.
     */
    private File generatedPack;
    /**
     * Holds the Base64 combined hash of the last successful build; compared before rebuilding so
     * an unchanged folder and config skip the work.
     */
    private File hashFile;
    /**
     * The three song tables are always cleared and refilled together by generateResourcePack or
     * loadSounds, so every original name maps to one sanitized key, which maps to one sound key.
     */
    private Map<String, String> sanitizedToKey = new HashMap<>(); // sanitized -> custom.key
    private Map<String, String> originalToSanitized = new HashMap<>(); // original lower -> sanitized
    /**
     * Keeps the sorted file order, so list output and tab completion follow file-name order.
     */
    private List<String> originalNames = new ArrayList<>(); // for tab complete and list

    @Override
    public void onEnable() {
        Bukkit.getConsoleSender().sendMessage(new String[] {
                "§d     _____  ",
                "§d    / ____| ",
                "§d   | (___   ",
                "§d    \\___ \\  ",
                "§d    ____) | ",
                "§d   |_____/  ",
                "",
                "§7 sMusic §a[Enabled ✓]",
                "§f by §dx.com/example_dev",
                ""
        });
        Objects.requireNonNull(getCommand("music")).setExecutor(this);
        Objects.requireNonNull(getCommand("music")).setTabCompleter(this);
        // saveDefaultConfig writes the bundled config only if none exists; setupDefaultConfig then
        // fills in any keys still missing and saves, so later getConfig reads always find a value.
        saveDefaultConfig();
        setupDefaultConfig();

        musicFolder = new File(getDataFolder(), "music");
        if (!musicFolder.exists()) {
            musicFolder.mkdirs();
        }

        // Characters illegal in file names are replaced so the configured name can be used
        // directly as the zip's file name, for example "My:Pack" becomes "My_Pack.zip".
        String packName = sanitizeFileName(getConfig().getString("resource_pack_name", "sMusic Resource Pack"));
        generatedPack = new File(getDataFolder(), packName + ".zip");
        hashFile = new File(getDataFolder(), "last_generated.txt");

        try (InputStream logoStream = getResource("logo.png")) {
            if (logoStream != null) {
                File logoFile = new File(getDataFolder(), "logo.png");
                // The logo is copied only when absent, so a logo.png the admin replaced in the
                // data folder is kept across restarts.
                if (!logoFile.exists()) {
                    Files.copy(logoStream, logoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    getLogger().info("✅ logo.png copied from resources.");
                }
            } else {
                getLogger().warning("⚠️ logo.png not found in resources (src/main/resources/logo.png).");
            }
        } catch (IOException e) {
            getLogger().warning("⚠️ Error copying logo.png: " + e.getMessage());
        }

        // Order matters: generateResourcePack may return early without filling the song maps
        // (unchanged hash or no files), so loadSounds runs afterwards to fill them in every case.
        generateResourcePack();
        loadSounds(); // Load mappings without regenerating
    }

    private void setupDefaultConfig() {
        getConfig().options().header(
                """
                --------------------------
                sMusic Configuration
                --------------------------
                """
        );

        getConfig().addDefault("pack_format", -1); // -1 = auto
        getConfig().addDefault("resource_pack_name", "sMusic Resource Pack");
        getConfig().addDefault("resource_pack_description", "§dsMusic§f | §7§lContains the sMusic Files");
        getConfig().addDefault("sound_category", "MASTER");
        getConfig().addDefault("messages.show_now_playing", true);
        getConfig().addDefault("messages.now_playing", "\n\n    &b♫ &7Estas Escuchando: &d&l%song%&b ♪\n\n");

        // copyDefaults writes the defaults above into the saved file only for keys the user has
        // not set; existing values are kept.
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    @Override
    public void onDisable() {
        Bukkit.getConsoleSender().sendMessage("§7 sMusic §c[Disabled ✗]");
    }

    /**
     * A configured value other than -1 wins; otherwise the value is chosen by the server version
     * prefix, for example "1.21.1-R0.1-SNAPSHOT" gives 32 and "1.20.1-R0.1-SNAPSHOT" matches no
     * prefix and gets the fallback 26.
     */
    private int getPackFormat() {
        int custom = getConfig().getInt("pack_format", -1);
        if (custom != -1) return custom;

        String version = Bukkit.getBukkitVersion();

        if (version.startsWith("1.19")) return 15;
        if (version.startsWith("1.20.2") || version.startsWith("1.20.3") || version.startsWith("1.20.4")) return 26;
        if (version.startsWith("1.21")) return 32;

        return 26; // default to modern version
    }

    private void generateResourcePack() {
        try {
            if (!musicFolder.exists()) {
                musicFolder.mkdirs();
            }

            // The folder hash and the config values that shape the pack are combined. Changing the
            // name, description, pack_format (the one getPackFormat picks) or sound_category forces
            // a rebuild even if no song changed.
            String currentHash = computeFolderHash(musicFolder);
            String cfgRelevant = getConfig().getString("resource_pack_name", "") + "|" +
                    getConfig().getString("resource_pack_description", "") + "|" +
                    getPackFormat() + "|" +
                    getConfig().getString("sound_category", "");
            // Hashing the folder digest and the config string together gives one value, so a
            // change in either side alters the stored hash.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(currentHash.getBytes(StandardCharsets.UTF_8));
            md.update(cfgRelevant.getBytes(StandardCharsets.UTF_8));
            String combinedHash = Base64.getEncoder().encodeToString(md.digest());

            if (hashFile.exists()) {
                String previousHash = Files.readString(hashFile.toPath());
                // Both conditions are needed: deleting the zip by hand forces a rebuild even when
                // nothing else changed.
                if (previousHash.equals(combinedHash) && generatedPack.exists()) {
                    getLogger().info("🔁 No changes detected (files/config), keeping existing pack.");
                    return;
                }
            }

            File tempDir = new File(getDataFolder(), "pack_temp");
            // Leftovers from an earlier run, including one that failed midway, are removed so no
            // stale song files end up in the new zip.
            if (tempDir.exists()) deleteDirectory(tempDir);
            new File(tempDir, "assets/minecraft/sounds").mkdirs();

            File[] files = musicFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".ogg"));
            // Returning here leaves the maps, the existing zip and the hash file untouched;
            // loadSounds afterwards then finds no songs either.
            if (files == null || files.length == 0) {
                getLogger().warning("⚠️ No .ogg files found in /music. Please convert MP3 to OGG manually using tools like FreeConvert.com or Audacity.");
                return;
            }

            sanitizedToKey.clear();
            originalToSanitized.clear();
            originalNames.clear();
            StringBuilder json = new StringBuilder("{\n");
            int i = 0;
            Map<String, Integer> nameCounts = new HashMap<>();
            // listFiles gives no guaranteed order, so sorting by name makes duplicate suffixes and
            // JSON order the same on every run and identical to loadSounds.
            Arrays.sort(files, Comparator.comparing(File::getName));
            for (File ogg : files) {
                String original = ogg.getName().replaceAll("(?i)\\.ogg$", "");
                String lowerOriginal = original.toLowerCase();
                String sanitized = sanitizeSoundKey(original);
                // Different files can clean to the same key; the first keeps it and later ones get
                // a count suffix. Example: "My Song.ogg" sorts before "my_song.ogg" ('M' before
                // 'm'), both clean to my_song, so the second becomes my_song_2.
                if (nameCounts.containsKey(sanitized)) {
                    int c = nameCounts.get(sanitized) + 1;
                    nameCounts.put(sanitized, c);
                    sanitized = sanitized + "_" + c;
                } else {
                    nameCounts.put(sanitized, 1);
                }
                String key = "custom." + sanitized;

                sanitizedToKey.put(sanitized, key);
                // Keyed by the lowercased original name so /music play matches names
                // case-insensitively.
                originalToSanitized.put(lowerOriginal, sanitized);
                originalNames.add(original);

                File target = new File(tempDir, "assets/minecraft/sounds/" + sanitized + ".ogg");
                Files.copy(ogg.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);

                // Keys and file names come from sanitizeSoundKey and contain only a-z, 0-9, '_',
                // '.' and '-', so they are written into the JSON without escaping.
                json.append("  \"").append(key).append("\": { \"sounds\": [\"")
                        .append(sanitized).append("\"] }");
                // A comma goes after every entry except the last, since i counts entries written
                // and the loop covers all files.
                if (i < files.length - 1) json.append(",");
                json.append("\n");
                i++;
            }
            json.append("}");

            Files.write(new File(tempDir, "assets/minecraft/sounds.json").toPath(),
                    json.toString().getBytes(StandardCharsets.UTF_8));

            int packFormat = getPackFormat();
            String description = getConfig().getString("resource_pack_description", "§dsMusic§f | §7§lContains the sMusic Files");
            String mcmetaText = "{\n" +
                    "  \"pack\": {\n" +
                    "    \"pack_format\": " + packFormat + ",\n" +
                    "    \"description\": " + toJsonString(description) + "\n" +
                    "  }\n" +
                    "}";
            Files.write(new File(tempDir, "pack.mcmeta").toPath(),
                    mcmetaText.getBytes(StandardCharsets.UTF_8));

            File logo = new File(getDataFolder(), "logo.png");
            if (logo.exists()) {
                Files.copy(logo.toPath(), new File(tempDir, "pack.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
                getLogger().info("🖼️ Custom logo added to resource pack.");
            } else {
                getLogger().warning("⚠️ logo.png not found, skipping pack.png.");
            }

            // The zip is written before the hash; if zipping throws, the old hash stays and the
            // next start or reload tries again.
            zipFolder(tempDir, generatedPack);
            deleteDirectory(tempDir);

            // Store combined hash
            Files.writeString(hashFile.toPath(), combinedHash);

            getLogger().info("✅ Resource pack generated/updated with " + files.length + " song(s).");
            getLogger().info("ℹ️ To use custom sounds in /playsound, players must have the resource pack. Host '" + generatedPack.getName() + "' and set it in server.properties or use /minecraft:resourcepack.");
            getLogger().info("ℹ️ Convert MP3 to OGG using tools like https://www.freeconvert.com/mp3-to-ogg or Audacity before uploading to the music folder.");
        } catch (Exception e) {
            getLogger().severe("Error generating resource pack: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Wraps the text in quotes and escapes backslashes, double quotes and line breaks, so a
     * description like say "hi" stays one JSON string.
     */
    private String toJsonString(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"";
    }

    /**
     * Only each file's name, size and modification time enter the digest, not its bytes, so
     * touching a file alone triggers a rebuild. A missing or empty folder gives the digest of no
     * input, a fixed value.
     */
    private String computeFolderHash(File folder) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        List<File> files = new ArrayList<>();
        if (folder.exists() && folder.isDirectory()) {
            File[] arr = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".ogg"));
            if (arr != null) files.addAll(Arrays.asList(arr));
        }
        // Sorting keeps the digest independent of the order listFiles returns.
        files.sort(Comparator.comparing(File::getName));
        for (File f : files) {
            digest.update(f.getName().getBytes(StandardCharsets.UTF_8));
            digest.update(Long.toString(f.length()).getBytes(StandardCharsets.UTF_8));
            digest.update(Long.toString(f.lastModified()).getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(digest.digest());
    }

    /**
     * Repeats the naming pass of generateResourcePack without copying files, so keys match the
     * existing zip whenever the folder is unchanged.
     */
    private void loadSounds() {
        sanitizedToKey.clear();
        originalToSanitized.clear();
        originalNames.clear();

        File[] files = musicFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".ogg"));
        if (files != null) {
            Map<String, Integer> nameCounts = new HashMap<>();
            Arrays.sort(files, Comparator.comparing(File::getName));
            for (File file : files) {
                String original = file.getName().replaceAll("(?i)\\.ogg$", "");
                String lowerOriginal = original.toLowerCase();
                String sanitized = sanitizeSoundKey(original);
                if (nameCounts.containsKey(sanitized)) {
                    int c = nameCounts.get(sanitized) + 1;
                    nameCounts.put(sanitized, c);
                    sanitized = sanitized + "_" + c;
                } else {
                    nameCounts.put(sanitized, 1);
                }
                String key = "custom." + sanitized;
                sanitizedToKey.put(sanitized, key);
                originalToSanitized.put(lowerOriginal, sanitized);
                originalNames.add(original);
            }
        }
    }

    /**
     * Each regular file under the source folder becomes one entry named by its path relative to
     * that folder; directories are skipped because their entries are implied by file paths.
     */
    private void zipFolder(File sourceFolder, File zipFile) throws IOException {
        Path sourcePath = sourceFolder.toPath();
        try (FileOutputStream fos = new FileOutputStream(zipFile);
             ZipOutputStream zos = new ZipOutputStream(fos);
             Stream<Path> paths = Files.walk(sourcePath)) {
            zos.setLevel(Deflater.BEST_SPEED);

            paths.forEach(path -> {
                try {
                    if (Files.isDirectory(path)) return;
                    // Backslashes are turned into '/' because zip entry names use forward slashes,
                    // for example assets/minecraft/sounds/my_song.ogg on Windows.
                    String entryName = sourcePath.relativize(path).toString().replace("\\", "/");
                    zos.putNextEntry(new ZipEntry(entryName));
                    Files.copy(path, zos);
                    zos.closeEntry();
                } catch (IOException e) {
                    // Lambdas in forEach cannot throw checked exceptions, so the IOException is
                    // wrapped; it leaves this method unchecked.
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    /**
     * Deletes depth first, contents before the folder itself; requireNonNull throws if a
     * directory's listing cannot be read.
     */
    private void deleteDirectory(File dir) throws IOException {
        if (dir.isDirectory()) {
            for (File file : Objects.requireNonNull(dir.listFiles())) {
                deleteDirectory(file);
            }
        }
        Files.deleteIfExists(dir.toPath());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage("§eUsage: §f/music <reload|play|stop|list>");
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "reload":
                if (!sender.hasPermission("smusic.admin")) {
                    sender.sendMessage("§cYou do not have permission.");
                    return true;
                }
                reloadConfig();
                setupDefaultConfig();
                // The pack path is recomputed because the name may have changed; the hash includes
                // the name too, so a renamed pack is rebuilt rather than skipped.
                generatedPack = new File(getDataFolder(), sanitizeFileName(getConfig().getString("resource_pack_name", "sMusic Resource Pack")) + ".zip");
                generateResourcePack();
                loadSounds();
                sender.sendMessage("§aConfiguration and resource pack reloaded successfully.");
                break;

            case "play":
                if (args.length < 2) {
                    sender.sendMessage("§eUsage: §f/music play <name> [player/@a/@p]");
                    return true;
                }
                // By default everything after "play" is the song name and targetIndex points past
                // the end, which makes getTargetPlayers use the sender.
                int targetIndex = args.length;
                String nameArg = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                // With three or more args, a last word of @a, @p or an online player's exact name
                // is taken as the target. Example: "play My Song Steve" with Steve online plays
                // "My Song" for Steve; with two args the word is always the song.
                if (args.length > 2 && (args[args.length - 1].equalsIgnoreCase("@a") || args[args.length - 1].equalsIgnoreCase("@p") || Bukkit.getPlayerExact(args[args.length - 1]) != null)) {
                    nameArg = String.join(" ", Arrays.copyOfRange(args, 1, args.length - 1));
                    targetIndex = args.length - 1;
                }
                String lowerNameArg = nameArg.toLowerCase();
                // If the name is not an original, it is cleaned, so typing a sound key form such
                // as my_song_2 also works.
                String sanitized = originalToSanitized.getOrDefault(lowerNameArg, sanitizeSoundKey(nameArg));
                if (!sanitizedToKey.containsKey(sanitized)) {
                    String finalNameArg = nameArg;
                    // The fallback matches original names ignoring case; on a miss, the sender
                    // gets the full song list.
                    Optional<String> match = originalNames.stream().filter(o -> o.equalsIgnoreCase(finalNameArg)).findFirst();
                    if (match.isPresent()) {
                        lowerNameArg = match.get().toLowerCase();
                        sanitized = originalToSanitized.get(lowerNameArg);
                    } else {
                        sender.sendMessage("§cSong not found: " + nameArg);
                        sender.sendMessage("§7Available songs: §f" + String.join(", ", originalNames));
                        return true;
                    }
                }
                Collection<? extends Player> targets = getTargetPlayers(sender, args, targetIndex);
                if (targets.isEmpty()) return true;
                // The configured category is uppercased first; a name that is no SoundCategory
                // constant makes valueOf throw IllegalArgumentException before any sound plays.
                SoundCategory category = SoundCategory.valueOf(
                        getConfig().getString("sound_category", "MASTER").toUpperCase()
                );
                String key = sanitizedToKey.get(sanitized);
                String finalLowerNameArg = lowerNameArg;
                // If the song was found by its cleaned key, no original matches the lowered input,
                // so the typed text is shown instead.
                String displayName = originalNames.stream().filter(o -> o.toLowerCase().equals(finalLowerNameArg)).findFirst().orElse(nameArg);
                for (Player p : targets) {
                    // Each player is tried separately, so an error for one player is reported to
                    // the sender and the loop goes on to the rest.
                    try {
                        p.playSound(p, key, category, 1f, 1f);
                        boolean showMsg = getConfig().getBoolean("messages.show_now_playing", true);
                        if (showMsg) {
                            // The message template takes %song% as written and %SONG% uppercased;
                            // '&' becomes the section sign for color codes, and leading and
                            // trailing newlines are stripped because blank lines are sent
                            // separately around it.
                            String baseMsg = getConfig().getString(
                                    "messages.now_playing",
                                    "\n\n    &b♫ &7Estas Escuchando: &d&l%song%&b ♪\n\n"
                            )
                                    .replace("%song%", displayName)
                                    .replace("%SONG%", displayName.toUpperCase())
                                    .replace("&", "§")
                                    .replaceAll("^\\n+|\\n+$", ""); // trim newlines
                            p.sendMessage("");             // línea vacía antes
                            p.sendMessage(baseMsg);
                            p.sendMessage("");             // línea vacía después
                        }
                    } catch (Exception e) {
                        sender.sendMessage("§cError playing song: " + e.getMessage());
                        getLogger().warning("Error playing sound '" + key + "' for player " + p.getName() + ": " + e.getMessage());
                    }
                }
                sender.sendMessage("§aPlaying §f" + displayName + " §afor " + targets.size() + " player(s).");
                sender.sendMessage("§7Vanilla command: /playsound " + key + " " + category.name().toLowerCase() + " @p");
                break;

            case "stop":
                // targets, like sanitized and key in the list case, is the variable declared in
                // the play case; switch cases share one scope, so it is only reassigned here. The
                // target is the second word, as in "/music stop Steve".
                targets = getTargetPlayers(sender, args, 1);
                if (targets.isEmpty()) return true;
                for (Player p : targets) {
                    p.stopAllSounds();
                }
                sender.sendMessage("§aMusic stopped for " + targets.size() + " player(s).");
                break;

            case "list":
                if (originalNames.isEmpty()) {
                    sender.sendMessage("§cNo songs available.");
                    return true;
                }
                sender.sendMessage("§7Available songs:");
                for (String orig : originalNames) {
                    String lowerOrig = orig.toLowerCase();
                    // Every entry in originalNames has a mapping from the same build, so these
                    // lookups find a key.
                    sanitized = originalToSanitized.get(lowerOrig);
                    key = sanitizedToKey.get(sanitized);
                    sender.sendMessage("§f- " + orig + " §7(/playsound " + key + ")");
                }
                break;

            default:
                sender.sendMessage("§eUsage: §f/music <reload|play|stop|list>");
                break;
        }
        return true;
    }

    private Collection<? extends Player> getTargetPlayers(CommandSender sender, String[] args, int index) {
        if (args.length > index) {
            String targetArg = args[index];
            if (targetArg.equalsIgnoreCase("@a")) {
                return Bukkit.getOnlinePlayers();
            } else if (targetArg.equalsIgnoreCase("@p") && sender instanceof Player) {
                return List.of((Player) sender);
            } else {
                Player p = Bukkit.getPlayerExact(targetArg);
                if (p != null) {
                    return List.of(p);
                } else {
                    sender.sendMessage("§cPlayer not found: " + targetArg);
                    return Collections.emptyList();
                }
            }
        } else {
            if (sender instanceof Player) {
                return List.of((Player) sender);
            } else {
                sender.sendMessage("§cYou must specify a player from console.");
                return Collections.emptyList();
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        if (args.length == 1) {
            return Arrays.asList("reload", "play", "stop", "list");
        } else if (args.length >= 2 && args[0].equalsIgnoreCase("play")) {
            if (args.length > 2) {
                List<String> list = new ArrayList<>();
                Bukkit.getOnlinePlayers().forEach(p -> list.add(p.getName()));
                list.add("@a");
                list.add("@p");
                return list;
            }
            // Returns the live originalNames list, not a copy.
            return originalNames;
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("stop") || args[0].equalsIgnoreCase("list"))) {
            // list takes no argument, so nothing is suggested; stop gets players and selectors.
            if (args[0].equalsIgnoreCase("list")) return Collections.emptyList();
            List<String> list = new ArrayList<>();
            Bukkit.getOnlinePlayers().forEach(p -> list.add(p.getName()));
            list.add("@a");
            list.add("@p");
            return list;
        }
        return Collections.emptyList();
    }

    private String sanitizeFileName(String s) {
        return s.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    /**
     * Lowercases, turns every character outside a-z, 0-9, '_', '.' and '-' into '_', collapses
     * runs and trims one '_' at each end. Example: "My Song (Live)!" becomes my_song__live__, then
     * my_song_live_, then my_song_live. Input with no allowed characters, like "!!!", ends empty
     * and becomes "song".
     */
    private String sanitizeSoundKey(String s) {
        String clean = s.toLowerCase()
                .replaceAll("[^a-z0-9_.\\-]", "_");
        clean = clean.replaceAll("_+", "_");
        if (clean.startsWith("_")) clean = clean.substring(1);
        if (clean.endsWith("_")) clean = clean.substring(0, clean.length() - 1);
        if (clean.isEmpty()) clean = "song";
        return clean;
    }
}
