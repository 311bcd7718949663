/*
 * Stores player snapshots of location, inventory, game mode and potion effects as YAML files named
 * by UUID. Survival snapshots go in one folder and creative snapshots in another. Survival
 * snapshots are also kept in a shared in-memory map, which restorePlayerToSurvival reads before
 * the file; saveSurvivalState writes to both, and a successful restore clears both. Both load
 * methods return null when the file, its world key or the named world is missing, so a snapshot
 * whose world is not loaded cannot be restored. Each save loads the existing file and writes only
 * its own keys, so other keys such as the player's language stay.
 */
package com.sylatia.privatecreative;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class PlayerDataManager {

    private final File dataFolder;
    private final File creativeDataFolder;
    /**
     * In-memory survival snapshots by player UUID; the map instance comes from the constructor
     * caller.
     */
    private final Map<UUID, PlayerData> playerDataMap;
    private final LanguageManager languageManager;
    private final Logger logger;

    public PlayerDataManager(File dataFolder, File creativeDataFolder, Map<UUID, PlayerData> playerDataMap, LanguageManager languageManager, Logger logger) {
        this.dataFolder = dataFolder;
        this.creativeDataFolder = creativeDataFolder;
        this.playerDataMap = playerDataMap;
        this.languageManager = languageManager;
        this.logger = logger;
    }

    public void saveSurvivalState(Player player, UUID uuid) {
        PotionEffect[] currentEffects = player.getActivePotionEffects().toArray(new PotionEffect[0]);
        PlayerData survivalData = new PlayerData(player.getLocation(), player.getInventory().getContents(), player.getGameMode(), currentEffects);
        // put replaces any earlier snapshot for the same player, both here and in the file.
        playerDataMap.put(uuid, survivalData);
        savePlayerData(uuid, survivalData);
    }

    public void restorePlayerToSurvival(Player player, UUID uuid) {
        PlayerData survivalData = playerDataMap.get(uuid);
        if (survivalData == null) {
            survivalData = loadPlayerData(uuid);
        }

        // Effects are cleared in both branches, so effects gained in creative never carry over.
        player.getActivePotionEffects().forEach(e -> player.removePotionEffect(e.getType()));

        if (survivalData == null) {
            // With no snapshot, the player goes to the spawn of the first world in the server's
            // list, in survival mode and with an empty inventory.
            World mainWorld = Bukkit.getWorlds().get(0);
            player.teleport(mainWorld.getSpawnLocation());
            player.setGameMode(GameMode.SURVIVAL);
            player.getInventory().clear();
            player.sendMessage(languageManager.translate(uuid, "survival.no_data"));
        } else {
            player.teleport(survivalData.location);
            player.getInventory().setContents(survivalData.inventory);
            player.setGameMode(survivalData.gameMode);

            // The message tells whether effects were given back; a null or empty array counts as
            // none.
            if (survivalData.effects != null && survivalData.effects.length > 0) {
                for (PotionEffect effect : survivalData.effects) {
                    player.addPotionEffect(effect);
                }
                player.sendMessage(languageManager.translate(uuid, "survival.switched_effects"));
            } else {
                player.sendMessage(languageManager.translate(uuid, "survival.switched"));
            }

            // The snapshot is dropped from memory and from the file after use, so it cannot be
            // applied twice.
            playerDataMap.remove(uuid);
            deletePlayerDataFile(uuid);
        }
    }

    public void savePlayerData(UUID uuid, PlayerData data) {
        File file = new File(this.dataFolder, uuid.toString() + ".yml");
        // The file is loaded first so that keys this method does not write stay in place.
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        // The location must have a world, because its name is what loadPlayerData later looks up.
        config.set("world", data.location.getWorld().getName());
        config.set("x", data.location.getX());
        config.set("y", data.location.getY());
        config.set("z", data.location.getZ());
        config.set("pitch", data.location.getPitch());
        config.set("yaw", data.location.getYaw());
        // The game mode is stored by enum name and read back with GameMode.valueOf.
        config.set("gameMode", data.gameMode.name());
        config.set("inventory", data.inventory);
        config.set("effects", data.effects);

        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public PlayerData loadPlayerData(UUID uuid) {
        File file = new File(this.dataFolder, uuid.toString() + ".yml");
        // Any of these three early returns makes callers treat the player as having no snapshot.
        if (!file.exists()) return null;
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        String worldName = config.getString("world");
        if (worldName == null) return null;
        World world = Bukkit.getWorld(worldName);
        if (world == null) return null;

        Location loc = new Location(world,
                config.getDouble("x"), config.getDouble("y"), config.getDouble("z"),
                (float) config.getDouble("yaw"), (float) config.getDouble("pitch"));
        // GameMode.valueOf throws when the name is missing or unknown; it does not return null.
        GameMode gm = GameMode.valueOf(config.getString("gameMode"));
        List<?> invList = config.getList("inventory");
        // A missing inventory list gives an empty array, so a restore empties the inventory.
        ItemStack[] inv = invList != null ? invList.toArray(new ItemStack[0]) : new ItemStack[0];

        // A loaded snapshot never has null effects; when the key is absent it gets an empty array.
        PotionEffect[] effects = new PotionEffect[0];
        if (config.contains("effects")) {
            List<?> effectsList = config.getList("effects");
            if (effectsList != null) {
                effects = effectsList.toArray(new PotionEffect[0]);
            }
        }

        return new PlayerData(loc, inv, gm, effects);
    }

    /**
     * Removes the snapshot keys only, so the player's language and autoKillCreative stay in the file.
     */
    public void deletePlayerDataFile(UUID uuid) {
        File file = new File(this.dataFolder, uuid.toString() + ".yml");
        if (file.exists()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            // These are exactly the keys that savePlayerData writes.
            for (String key : new String[] {"world", "x", "y", "z", "pitch", "yaw", "gameMode", "inventory", "effects"}) {
                config.set(key, null);
            }
            try {
                config.save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same layout as savePlayerData but writes to the creative folder, and it is not
     * mirrored in the in-memory map.
     */
    public void saveCreativeData(UUID uuid, PlayerData data) {
        File file = new File(this.creativeDataFolder, uuid.toString() + ".yml");
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("world", data.location.getWorld().getName());
        config.set("x", data.location.getX());
        config.set("y", data.location.getY());
        config.set("z", data.location.getZ());
        config.set("pitch", data.location.getPitch());
        config.set("yaw", data.location.getYaw());
        config.set("gameMode", data.gameMode.name());
        config.set("inventory", data.inventory);
        config.set("effects", data.effects);

        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors loadPlayerData for the creative folder; onPlayerRespawn uses it to return an owner
     * to their last creative position.
     */
    public PlayerData loadCreativeData(UUID uuid) {
        File file = new File(this.creativeDataFolder, uuid.toString() + ".yml");
        if (!file.exists()) return null;
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        String worldName = config.getString("world");
        if (worldName == null) return null;
        World world = Bukkit.getWorld(worldName);
        if (world == null) return null;

        Location loc = new Location(world,
                config.getDouble("x"), config.getDouble("y"), config.getDouble("z"),
                (float) config.getDouble("yaw"), (float) config.getDouble("pitch"));
        GameMode gm = GameMode.valueOf(config.getString("gameMode"));
        List<?> invList = config.getList("inventory");
        ItemStack[] inv = invList != null ? invList.toArray(new ItemStack[0]) : new ItemStack[0];

        PotionEffect[] effects = new PotionEffect[0];
        if (config.contains("effects")) {
            List<?> effectsList = config.getList("effects");
            if (effectsList != null) {
                effects = effectsList.toArray(new PotionEffect[0]);
            }
        }

        return new PlayerData(loc, inv, gm, effects);
    }

    /**
     * When the file is missing it returns a new empty configuration, which is not saved anywhere.
     */
    public FileConfiguration loadPlayerConfig(UUID uuid) {
        File configFile = new File(dataFolder, uuid.toString() + ".yml");
        if (configFile.exists()) {
            return YamlConfiguration.loadConfiguration(configFile);
        }
        return new YamlConfiguration();
    }

    /**
     * Plain holder for one snapshot; the constructors keep the given arrays and location as they
     * are.
     */
    static class PlayerData {
        final Location location;
        final ItemStack[] inventory;
        final GameMode gameMode;
        final PotionEffect[] effects;

        PlayerData(Location location, ItemStack[] inventory, GameMode gameMode, PotionEffect[] effects) {
            this.location = location;
            this.inventory = inventory;
            this.gameMode = gameMode;
            this.effects = effects;
        }

        /**
         * For snapshots without potion effects, which get an empty array rather than null.
         */
        PlayerData(Location location, ItemStack[] inventory, GameMode gameMode) {
            this(location, inventory, gameMode, new PotionEffect[0]);
        }
    }
}
