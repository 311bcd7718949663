// Stand-in for the Bukkit API (stubs/), not the real one: only the members PrivateCreative calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType HASTE = new PotionEffectType("HASTE");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    /** With or without the "minecraft:" prefix, in any case; null when unknown. */
    public static PotionEffectType getByName(String name) {
        return BY_NAME.get(name.replaceFirst("^(?i)minecraft:", "").toUpperCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return name;
    }
}
