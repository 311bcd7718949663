// Stand-in for the Bukkit API (stubs/), not the real one: only the members PrivateCreative calls.
package org.bukkit;

public interface WorldBorder {
    void setCenter(double x, double z);

    void setSize(double newSize);
}
