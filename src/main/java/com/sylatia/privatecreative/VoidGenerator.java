package com.sylatia.privatecreative;

import org.bukkit.generator.ChunkGenerator;

/**
 * Generates nothing at all: a void world is empty but for the bedrock platform that
 * CreativeWorldManager builds at spawn.
 */
public class VoidGenerator extends ChunkGenerator {
}
