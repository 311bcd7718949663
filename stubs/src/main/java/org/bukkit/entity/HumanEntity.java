// Stand-in for the Bukkit API (stubs/), not the real one: only the members PrivateCreative calls.
package org.bukkit.entity;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Bukkit's HumanEntity inherits most of these through LivingEntity and Entity, while this stub
 * declares them directly.
 */
public interface HumanEntity extends CommandSender, InventoryHolder {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    boolean teleport(Location location);

    PlayerInventory getInventory();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    Collection<PotionEffect> getActivePotionEffects();

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
