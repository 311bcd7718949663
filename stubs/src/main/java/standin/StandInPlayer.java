// Stand-in server (stubs/), not a real Minecraft server: a player, whose messages print with its name in front.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Holds a player's state in fields that the server edits directly, and sends the player's messages
 * to the server's console.
 */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    final StandInInventory inventory = new StandInInventory(41, null);
    final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    Location location;
    GameMode gameMode = GameMode.SURVIVAL;
    StandInInventory openMenu;
    boolean op;
    boolean online;

    StandInPlayer(StandInServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(permission, op);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public boolean teleport(Location target) {
        // Fires no teleport event and never fails, unlike Bukkit, where a cancelled
        // PlayerTeleportEvent makes this return false.
        location = target.clone();
        return true;
    }

    @Override
    public StandInInventory getInventory() {
        return inventory;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public InventoryView openInventory(Inventory menu) {
        openMenu = (StandInInventory) menu;
        return openMenu;
    }

    @Override
    public void closeInventory() {
        // Fires no InventoryCloseEvent, unlike Bukkit.
        openMenu = null;
    }

    @Override
    public String toString() {
        return name + ": world " + getWorld().getName() + ", at " + location.getX() + " " + location.getY() + " "
                + location.getZ() + ", mode " + gameMode + ", inventory " + inventory + ", effects " + effects.values()
                + (openMenu == null ? ", no menu open" : ", menu \"" + openMenu.getTitle() + "\" " + openMenu);
    }
}
