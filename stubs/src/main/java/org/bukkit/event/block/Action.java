// Stand-in for the Bukkit API (stubs/), not the real one: only the members PrivateCreative calls.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
