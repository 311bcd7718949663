// Stand-in server (stubs/), not a real Minecraft server: a world's blocks, spawn and border, kept in memory.
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;

/**
 * Blocks live in a map keyed by "x,y,z" text. The map is filled lazily, chunk by chunk, from an
 * optional generator the first time any block in a chunk is read or set.
 */
public class StandInWorld implements World {
    static final int MIN_HEIGHT = -64;
    static final int MAX_HEIGHT = 320;

    private final StandInServer server;
    private final String name;
    private final ChunkGenerator generator;
    private final Map<String, Material> blocks = new HashMap<>();
    private final Set<String> generatedChunks = new HashSet<>();
    private Location spawn;
    private double borderX;
    private double borderZ;
    private double borderSize = 59999968;

    StandInWorld(StandInServer server, String name, ChunkGenerator generator) {
        this.server = server;
        this.name = name;
        this.generator = generator;
        // Spawn stands on the highest block of column 0, 0, or at y 64 where that column is empty.
        int y = MAX_HEIGHT - 1;
        while (y >= MIN_HEIGHT && getType(0, y, 0) == Material.AIR) {
            y--;
        }
        this.spawn = new Location(this, 0.5, y < MIN_HEIGHT ? 64 : y + 1, 0.5);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    @Override
    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).collect(Collectors.toList());
    }

    @Override
    public Location getSpawnLocation() {
        return spawn.clone();
    }

    @Override
    public boolean setSpawnLocation(Location location) {
        spawn = location.clone();
        return true;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public WorldBorder getWorldBorder() {
        return new WorldBorder() {
            @Override
            public void setCenter(double x, double z) {
                borderX = x;
                borderZ = z;
            }

            @Override
            public void setSize(double newSize) {
                borderSize = newSize;
            }
        };
    }

    Material getType(int x, int y, int z) {
        generate(x >> 4, z >> 4);
        return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
    }

    void setType(int x, int y, int z, Material type) {
        generate(x >> 4, z >> 4);
        put(x, y, z, type);
    }

    private void put(int x, int y, int z, Material type) {
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) {
            return;
        }
        if (type == Material.AIR) {
            blocks.remove(x + "," + y + "," + z);
        } else {
            blocks.put(x + "," + y + "," + z, type);
        }
    }

    /** A chunk is asked of the generator the first time one of its blocks is read or set. */
    private void generate(int chunkX, int chunkZ) {
        // Without a generator every block stays air, where a real server would make vanilla
        // terrain.
        if (generator == null || !generatedChunks.add(chunkX + "," + chunkZ)) {
            return;
        }
        ChunkGenerator.ChunkData data = (x, y, z, material) -> put(chunkX * 16 + x, y, chunkZ * 16 + z, material);
        Random random = new Random(((long) chunkX << 32) ^ chunkZ);
        generator.generateNoise(this, random, chunkX, chunkZ, data);
        generator.generateSurface(this, random, chunkX, chunkZ, data);
        generator.generateBedrock(this, random, chunkX, chunkZ, data);
        generator.generateCaves(this, random, chunkX, chunkZ, data);
    }

    @Override
    public String toString() {
        return name + ": loaded, spawn " + spawn.getX() + " " + spawn.getY() + " " + spawn.getZ()
                + ", border center " + borderX + " " + borderZ + " size " + borderSize
                + ", players " + getPlayers().stream().map(Player::getName).collect(Collectors.toList());
    }

    private record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
        @Override
        public Material getType() {
            return world.getType(x, y, z);
        }

        @Override
        public void setType(Material type) {
            world.setType(x, y, z, type);
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }
    }
}
