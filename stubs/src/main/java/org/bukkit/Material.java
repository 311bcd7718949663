// Stand-in for the Bukkit API (stubs/), not the real one: only the members PrivateCreative calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, BEDROCK, DIRT, GRASS_BLOCK, STONE, OAK_PLANKS, GLASS, OBSIDIAN, END_PORTAL_FRAME,
    GREEN_WOOL, RED_WOOL, DIAMOND, DIAMOND_SWORD, FLINT_AND_STEEL, FIRE_CHARGE;

    /** The name as typed in a command, with or without the "minecraft:" prefix; null when unknown. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.replaceFirst("^(?i)minecraft:", "").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
