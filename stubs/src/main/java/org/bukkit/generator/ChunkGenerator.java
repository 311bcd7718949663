// Stand-in for the Bukkit API (stubs/), not the real one: only the members PrivateCreative calls.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.Material;

/** Each step generates nothing unless a subclass overrides it; the stand-in calls them in this order. */
public abstract class ChunkGenerator {
    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
    }

    public void generateSurface(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
    }

    public void generateBedrock(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
    }

    public void generateCaves(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
    }

    public interface ChunkData {
        /** x and z are relative to the chunk (0 to 15), y is absolute. */
        void setBlock(int x, int y, int z, Material material);
    }
}
