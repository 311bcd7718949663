// Stand-in for the Bukkit API (stubs/), not the real one: only the members PrivateCreative calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private String displayName;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** A copy, as in the real API: a change counts once it is handed back through setItemMeta. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        String[] name = {displayName};
        return new ItemMeta() {
            @Override
            public String getDisplayName() {
                return name[0];
            }

            @Override
            public void setDisplayName(String newName) {
                name[0] = newName;
            }

            @Override
            public void addItemFlags(ItemFlag... flags) {
                // Flags only hide tooltip lines, which the stand-in does not show.
            }
        };
    }

    public boolean setItemMeta(ItemMeta meta) {
        displayName = meta.getDisplayName();
        return true;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (displayName == null ? "" : " \"" + displayName + "\"");
    }
}
