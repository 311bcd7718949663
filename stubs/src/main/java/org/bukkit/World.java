// Stand-in for the Bukkit API (stubs/), not the real one: only the members PrivateCreative calls.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;

public interface World extends WorldInfo {
    List<Player> getPlayers();

    Location getSpawnLocation();

    boolean setSpawnLocation(Location location);

    Block getBlockAt(int x, int y, int z);

    WorldBorder getWorldBorder();

    enum Environment {
        NORMAL
    }
}
