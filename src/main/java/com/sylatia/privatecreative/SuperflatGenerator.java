package com.sylatia.privatecreative;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

/**
 * Classic flat layers in every chunk: bedrock at the world's minimum height, two dirt above it and
 * grass block on top. No caves, decorations or structures.
 */
public class SuperflatGenerator extends ChunkGenerator {

    @Override
    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
        int minY = worldInfo.getMinHeight();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                chunkData.setBlock(x, minY, z, Material.BEDROCK);
                chunkData.setBlock(x, minY + 1, z, Material.DIRT);
                chunkData.setBlock(x, minY + 2, z, Material.DIRT);
                chunkData.setBlock(x, minY + 3, z, Material.GRASS_BLOCK);
            }
        }
    }
}
