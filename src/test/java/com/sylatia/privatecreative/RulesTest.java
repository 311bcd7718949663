/*
 * Checks the refusals, fallbacks and file rules beneath the commands, partly by console lines and
 * partly by calling LanguageManager, PlayerDataManager and CreativeWorldManager directly on the
 * test folder. The direct tests need no joined player; they use the base server's first world,
 * which the toString checks show is named world.
 */
package com.sylatia.privatecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** The checks, fallbacks and file rules that the jobs rest on. */
class RulesTest extends StandInServerTestBase {

    @Test
    void versionOtherThan121IsRefusedAndPluginDisabled() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The property is set only while the second server is built and started, and cleared in
        // finally so a failure cannot leave it set for later tests.
        System.setProperty("standin.minecraft.version", "1.20.6");
        try {
            // A second server in its own subfolder keeps its output apart from the base server's.
            StandInServer old = new StandInServer(new File(dir, "old"), new PrintStream(out, true, StandardCharsets.UTF_8));
            old.loadPlugin(new File("target/classes"));
            old.execute("join Alice");
            old.execute("Alice /pc");
        } finally {
            System.clearProperty("standin.minecraft.version");
        }
        // The plug-in refuses 1.20.6, disables itself, and /pc then gets the disabled notice.
        assertHas(out.toString(StandardCharsets.UTF_8), "This plugin is not compatible with your server version!",
                "Disabling PrivateCreative", "plugin is disabled");
        // It stops before making any playerdata folder.
        assertFalse(new File(dir, "old/plugins/PrivateCreative/playerdata").exists());
    }

    @Test
    void creativeAndSurvivalRejectMistakes() {
        run("join Alice");
        // flat is not one of the three type names.
        assertHas(run("Alice /pc creative flat"), "Usage: /pc creative [void|superflat|normal]");
        // 9 and 10001 lie just outside 10 to 10000, and both get the same message.
        assertHas(run("Alice /pc creative void 9", "Alice /pc creative void 10001"),
                "World border must be between 10 and 10000 blocks.\n[Alice] World border must be between");
        assertHas(run("Alice /pc creative void ten"), "Invalid world border size.");
        assertHas(run("Alice /pc survival"), "You are already in the survival world.");
        // The second /pc creative is refused because the first one succeeded.
        assertHas(run("Alice /pc creative", "Alice /pc creative"), "You are already in your creative world.");
        assertHas(run("Alice /pc nonsense"), "Unknown subcommand.");
    }

    @Test
    void survivalWithoutSnapshotGoesToMainSpawn() throws IOException {
        run("join Alice", "Alice /pc creative", "pc reload");
        Files.delete(data("playerdata/" + uuid("Alice") + ".yml").toPath());
        // The snapshot file is gone, so survival falls back to main spawn in survival with an
        // empty inventory.
        assertHas(run("Alice /pc survival", "status Alice"), "teleported to spawn as no survival data was found",
                "world world, at 0.5 64.0 0.5, mode SURVIVAL, inventory []");
    }

    @Test
    void tpaAndKickRejectMistakes() {
        run("join Alice", "join Bob", "join Carol");
        // Both tpa and kick need the sender to be in their own creative world.
        assertHas(run("Alice /pc tpa Bob"), "You must be in your own creative world to invite others.");
        assertHas(run("Alice /pc kick Bob"), "You must be in your own creative world to kick guests.");
        run("Alice /pc creative", "Bob /pc creative");
        assertHas(run("Alice /pc tpa Nobody"), "Player not found or offline.");
        run("pc reload");
        // Bob is in his own creative world, so he cannot be invited.
        assertHas(run("Alice /pc tpa Bob"), "The player is already in a creative world.");
        assertHas(run("Alice /pc kick Carol"), "Player 'Carol' is not in your creative world.");
        assertHas(run("Alice /pc kick Alice"), "You cannot kick yourself");
    }

    @Test
    void acceptFailsWhenInviterLeftOwnWorld() {
        run("join Alice", "join Bob", "Alice /pc creative", "Alice /pc tpa Bob", "Alice /pc survival");
        // Alice left her world before Bob accepted, so accept fails and Bob stays in the main
        // world.
        assertHas(run("Bob /pc accept", "status Bob"), "The inviting player is currently not in their creative world.",
                "world world,");
        run("Alice /pc creative", "pc reload", "Alice /pc tpa Bob", "quit Alice");
        // Alice quit after inviting; this accept fails and also drops the invitation, as the next
        // call shows.
        assertHas(run("Bob /pc accept"), "The inviting player is no longer reachable.");
        assertHas(run("Bob /pc accept"), "You have not received an invitation.");
    }

    @Test
    void cwRejectsMistakes() {
        run("join Alice", "join Bob");
        assertHas(run("Alice /cw give Alice diamond"), "This command can only be used in your creative world.");
        run("Alice /pc creative");
        // Both selector forms are refused with the same message.
        assertHas(run("Alice /cw give @p diamond", "Alice /cw kill @e[type=cow]"),
                "Using @a, @p, @r, @e or @s is not allowed.\n[Alice] Using @a");
        // Bob is online but in the main world, so give is refused and his inventory stays empty.
        assertHas(run("Alice /cw give Bob diamond", "status Bob"), "The player Bob is not in your creative world.",
                "inventory []");
        // Commands not on the allowed list are refused, and the list is printed.
        assertHas(run("Alice /cw op Alice"), "This command is not allowed. Allowed commands: give, effect, summon");
        assertHas(run("Alice /cw"), "Usage: /cw <command>");
    }

    @Test
    void languageRejectsUnknownCode() {
        // An unknown code is refused and the current language stays en.
        assertHas(run("join Alice", "Alice /pc language xx", "Alice /pc language"),
                "Invalid language. Available: en, de", "Current language: en");
    }

    @Test
    void translateFallsBackAndFormats() {
        Map<UUID, String> languages = new HashMap<>();
        UUID german = UUID.randomUUID();
        UUID unknown = UUID.randomUUID();
        languages.put(german, "de");
        languages.put(unknown, "DE");
        // The map ties player ids to codes: one valid code, one upper-case code.
        LanguageManager manager = new LanguageManager(languages);
        // %s in the German text is filled with the argument.
        assertEquals("Teleportanfrage an Bob gesendet.", manager.translate(german, "tpa.sent", "Bob"));
        // DE does not match de, so the text falls back to English, as for an id with no entry.
        assertEquals("Teleport request sent to Bob.", manager.translate(unknown, "tpa.sent", "Bob"));
        assertEquals("Teleport request sent to Bob.", manager.translate(UUID.randomUUID(), "tpa.sent", "Bob"));
        // An unknown key comes back as the key itself.
        assertEquals("no.such.key", manager.translate(german, "no.such.key", "Bob"));
        // With no arguments the placeholder is left as it is.
        assertEquals("Teleport request sent to %s.", manager.translate(unknown, "tpa.sent"));
        // Codes are compared case-sensitively.
        assertFalse(manager.isValidLanguage("DE"));
    }

    @Test
    void snapshotRoundTripsAndDropsWithoutLosingChoices() throws IOException {
        File folder = new File(dir, "snapshots");
        folder.mkdirs();
        // Both folder arguments are the same folder, so a snapshot and a language choice share one
        // file per player.
        PlayerDataManager manager = new PlayerDataManager(folder, folder, new HashMap<>(),
                new LanguageManager(new HashMap<>()), Logger.getLogger("test"));
        UUID uuid = UUID.randomUUID();
        ItemStack named = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Blade");
        named.setItemMeta(meta);
        World world = Bukkit.getWorlds().get(0);
        // A null slot, a named item and a stack of 7 cover empty slots and item meta; yaw 90 and
        // pitch 10 test rotation.
        manager.savePlayerData(uuid, new PlayerDataManager.PlayerData(new Location(world, 1.5, 70, -3, 90, 10),
                new ItemStack[] {null, named, new ItemStack(Material.STONE, 7)}, GameMode.ADVENTURE,
                new PotionEffect[] {new PotionEffect(PotionEffectType.HASTE, 400, 2)}));

        PlayerDataManager.PlayerData loaded = manager.loadPlayerData(uuid);
        // Location's toString prints only the world and coordinates, so yaw is checked on its own.
        assertEquals("world 1.5 70.0 -3.0", loaded.location.toString());
        assertEquals(90f, loaded.location.getYaw());
        assertEquals(GameMode.ADVENTURE, loaded.gameMode);
        // The empty slot comes back as null in its place.
        assertEquals("[null, DIAMOND_SWORD x1 \"Blade\", STONE x7]", Arrays.toString(loaded.inventory));
        assertEquals("[HASTE 2 400t]", Arrays.toString(loaded.effects));

        FileConfiguration config = manager.loadPlayerConfig(uuid);
        config.set("language", "fr");
        config.save(new File(folder, uuid + ".yml"));
        // The language is written into the file before the snapshot is deleted.
        manager.deletePlayerDataFile(uuid);
        assertNull(manager.loadPlayerData(uuid));
        // Afterwards loadPlayerData gives null, but the language key is still there.
        assertEquals("fr", manager.loadPlayerConfig(uuid).getString("language"));
    }

    @Test
    void portalFrameIsFoundAlongXAlongZAndUpButNotShortOfThresholds() {
        World world = Bukkit.getWorlds().get(0);
        CreativeWorldManager manager = new CreativeWorldManager(dir, Logger.getLogger("test"));
        // Three obsidian blocks each along x at z 0, along z at x 50, and upward at x 100.
        for (int i = 0; i < 3; i++) {
            world.getBlockAt(i, 70, 0).setType(Material.OBSIDIAN);
            world.getBlockAt(50, 70, i).setType(Material.OBSIDIAN);
            world.getBlockAt(100, 70 + i, 0).setType(Material.OBSIDIAN);
        }
        world.getBlockAt(100, 73, 0).setType(Material.OBSIDIAN);
        // Three in a row is not yet a frame, along x or z.
        assertFalse(manager.isPartOfPortalStructure(new Location(world, 1, 70, 0)));
        assertFalse(manager.isPartOfPortalStructure(new Location(world, 50, 70, 1)));
        // The column of four, y 70 to 73, is not yet a frame either.
        assertFalse(manager.isPartOfPortalStructure(new Location(world, 100, 70, 0)));
        world.getBlockAt(3, 70, 0).setType(Material.OBSIDIAN);
        world.getBlockAt(50, 70, 3).setType(Material.OBSIDIAN);
        world.getBlockAt(100, 74, 0).setType(Material.OBSIDIAN);
        // Horizontal rows count from four blocks and columns from five, here y 70 to 74, whichever
        // block is asked about.
        assertTrue(manager.isPartOfPortalStructure(new Location(world, 1, 70, 0)));
        assertTrue(manager.isPartOfPortalStructure(new Location(world, 50, 70, 1)));
        assertTrue(manager.isPartOfPortalStructure(new Location(world, 100, 71, 0)));
    }

    @Test
    void deleteDirectoryRemovesNestedFilesAndAnswersFalseForMissingFolder() throws IOException {
        File folder = new File(dir, "creative_x/region");
        folder.mkdirs();
        Files.writeString(new File(folder, "r.0.0.mca").toPath(), "data");
        Files.writeString(new File(dir, "creative_x/level.dat").toPath(), "data");
        CreativeWorldManager manager = new CreativeWorldManager(dir, Logger.getLogger("test"));
        // true once the folder and its nested files are removed.
        assertTrue(manager.deleteDirectory(new File(dir, "creative_x")));
        assertFalse(new File(dir, "creative_x").exists());
        // A missing folder gives false.
        assertFalse(manager.deleteDirectory(new File(dir, "creative_x")));
    }
}
