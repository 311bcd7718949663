// Stand-in for the Bukkit API (stubs/), not the real one: only the members PrivateCreative calls.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;
    private ChunkGenerator generator;

    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    /** The stand-in keeps no environment, world type or structures: every world is a plain overworld. */
    public WorldCreator environment(World.Environment environment) {
        return this;
    }

    public WorldCreator type(WorldType type) {
        return this;
    }

    public WorldCreator generateStructures(boolean generate) {
        return this;
    }
}
