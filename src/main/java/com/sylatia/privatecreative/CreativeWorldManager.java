package com.sylatia.privatecreative;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages per-player creative worlds named "creative_" plus the player's UUID, deletes world
 * folders, and detects obsidian frames that could become portals.
 */
public class CreativeWorldManager {

    private final File creativeDataFolder;
    private final Logger logger;

    public CreativeWorldManager(File creativeDataFolder, Logger logger) {
        this.creativeDataFolder = creativeDataFolder;
        this.logger = logger;
    }

    /**
     * Returns the already loaded world when there is one. A world whose folder is still on disk is
     * loaded again with the worldType stored at its creation, so the type passed in only counts
     * for a fresh creation, and only a fresh void world gets the bedrock platform.
     */
    public World getOrCreateCreativeWorld(UUID uuid, String worldType) {
        String worldName = "creative_" + uuid.toString();
        World creativeWorld = Bukkit.getWorld(worldName);

        if (creativeWorld == null) {
            boolean onDisk = new File(Bukkit.getWorldContainer(), worldName).isDirectory();
            if (onDisk) {
                worldType = YamlConfiguration.loadConfiguration(new File(creativeDataFolder, uuid.toString() + ".yml"))
                        .getString("worldType", worldType);
            }
            logger.info("Creating creative world '" + worldName + "' (type: " + worldType + ") for player " + uuid);
            WorldCreator creator = new WorldCreator(worldName).environment(World.Environment.NORMAL);

            // Matching ignores case. Any unrecognised value falls through to a normal world, but
            // the raw string is still what gets saved as worldType.
            switch (worldType.toLowerCase()) {
                case "superflat":
                    creator.generator(new SuperflatGenerator());
                    creator.generateStructures(false);
                    break;
                case "void":
                    creator.generator(new VoidGenerator());
                    creator.generateStructures(false);
                    break;
                case "normal":
                default:
                    creator.type(WorldType.NORMAL);
                    break;
            }

            creativeWorld = Bukkit.getServer().createWorld(creator);

            // Void worlds get a small bedrock platform to stand on at spawn
            if (worldType.equalsIgnoreCase("void") && creativeWorld != null && !onDisk) {
                Location spawn = creativeWorld.getSpawnLocation();
                // Builds a 5x5 bedrock square (x and z from -2 to 2, 25 blocks) at y 60 around the
                // spawn column. The spawn is then raised to y 61 so players land on top of it.
                for (int x = -2; x <= 2; x++) {
                    for (int z = -2; z <= 2; z++) {
                        creativeWorld.getBlockAt(spawn.getBlockX() + x, 60, spawn.getBlockZ() + z).setType(Material.BEDROCK);
                    }
                }
                spawn.setY(61);
                creativeWorld.setSpawnLocation(spawn);
            }

            // worldType is written into the same per-player file that creative snapshots use.
            // Loading it first keeps any keys already in that file. A failed save is only logged,
            // and the world is still returned.
            File creativeDataFile = new File(creativeDataFolder, uuid.toString() + ".yml");
            FileConfiguration creativeConfig = YamlConfiguration.loadConfiguration(creativeDataFile);
            creativeConfig.set("worldType", worldType);
            try {
                creativeConfig.save(creativeDataFile);
            } catch (IOException e) {
                logger.warning("Failed to save worldType for " + uuid + ": " + e.getMessage());
            }
        }

        return creativeWorld;
    }

    /**
     * Deletes depth-first. The returned value is only the outcome of removing the directory
     * itself, so it is false when anything inside remained or the directory did not exist.
     */
    public boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else if (!file.delete()) {
                        logger.warning("Failed to delete file: " + file.getAbsolutePath());
                    }
                }
            }
        }
        return directory.delete();
    }

    // Counts contiguous obsidian horizontally and vertically through the location
    public boolean isPartOfPortalStructure(Location location) {
        World world = location.getWorld();
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();

        // The count starts at 1 for the block itself. Each direction scans at most 10 blocks, so a
        // line can count up to 21. The horizontal check runs along x, then along z, and needs 4
        // blocks; the vertical check needs 5.
        int obsidianCount = 1;
        for (int i = 1; i <= 10 && world.getBlockAt(x - i, y, z).getType() == Material.OBSIDIAN; i++)
            obsidianCount++;
        for (int i = 1; i <= 10 && world.getBlockAt(x + i, y, z).getType() == Material.OBSIDIAN; i++)
            obsidianCount++;
        if (obsidianCount >= 4) return true;

        obsidianCount = 1;
        for (int i = 1; i <= 10 && world.getBlockAt(x, y, z - i).getType() == Material.OBSIDIAN; i++)
            obsidianCount++;
        for (int i = 1; i <= 10 && world.getBlockAt(x, y, z + i).getType() == Material.OBSIDIAN; i++)
            obsidianCount++;
        if (obsidianCount >= 4) return true;

        obsidianCount = 1;
        for (int i = 1; i <= 10 && world.getBlockAt(x, y - i, z).getType() == Material.OBSIDIAN; i++)
            obsidianCount++;
        for (int i = 1; i <= 10 && world.getBlockAt(x, y + i, z).getType() == Material.OBSIDIAN; i++)
            obsidianCount++;

        return obsidianCount >= 5;
    }
}
