// Stand-in for the Bukkit API (stubs/), not the real one: only the members PrivateCreative calls.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES
}
