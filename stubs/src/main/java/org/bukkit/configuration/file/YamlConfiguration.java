// Stand-in for the Bukkit API (stubs/), not the real one: only the members PrivateCreative calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * YAML through SnakeYAML. ItemStack and PotionEffect values, alone or in lists and arrays, are
 * written as maps marked with "==" and read back as those objects, the part the real API's
 * ConfigurationSerializable plays.
 */
public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";

    /**
     * A read error gives an empty configuration with nothing logged, where the real API logs it;
     * YAML that fails to parse throws, where the real API logs it.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) {
            return new YamlConfiguration();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        Object loaded = new Yaml().load(reader);
        // A top level that is not a map is dropped silently, where the real API reports it as
        // invalid.
        if (loaded instanceof Map) {
            config.root.putAll((Map<String, Object>) fromYaml(loaded));
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toYaml(root));
    }

    private static Object toYaml(Object value) {
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof ItemStack) {
            ItemStack item = (ItemStack) value;
            map.put(TYPE_KEY, "ItemStack");
            map.put("type", item.getType().name());
            map.put("amount", item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.getDisplayName() != null) {
                map.put("name", meta.getDisplayName());
            }
        } else if (value instanceof PotionEffect) {
            PotionEffect effect = (PotionEffect) value;
            map.put(TYPE_KEY, "PotionEffect");
            map.put("effect", effect.getType().getName());
            map.put("duration", effect.getDuration());
            map.put("amplifier", effect.getAmplifier());
        } else if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((key, child) -> map.put(key.toString(), toYaml(child)));
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(child -> list.add(toYaml(child)));
            return list;
        } else {
            return value;
        }
        return map;
    }

    private static Object fromYaml(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(child -> list.add(fromYaml(child)));
            return list;
        }
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        // Only ItemStack and PotionEffect maps become objects again, in this stub's own key layout
        // rather than the real serialized form; any other "==" map stays a plain map.
        if ("ItemStack".equals(map.get(TYPE_KEY))) {
            ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"));
            if (map.containsKey("name")) {
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName((String) map.get("name"));
                item.setItemMeta(meta);
            }
            return item;
        }
        if ("PotionEffect".equals(map.get(TYPE_KEY))) {
            return new PotionEffect(PotionEffectType.getByName((String) map.get("effect")),
                    (Integer) map.get("duration"), (Integer) map.get("amplifier"));
        }
        Map<String, Object> section = new LinkedHashMap<>();
        map.forEach((key, child) -> section.put(key.toString(), fromYaml(child)));
        return section;
    }
}
