/*
 * Reacts to server events to keep creative worlds, named "creative_" plus a player's UUID, apart
 * from normal play. It settles teleport invitations chosen from a menu and swaps survival and
 * creative snapshots through PlayerDataManager on join, quit, death and respawn. It also stops
 * portal frames, portal creation, portal lighting and portal travel inside creative worlds. It
 * shares state with the rest of the plugin through the maps and sets passed to the constructor.
 * These hold pending invitations, death markers that are set on death and used up on respawn, and
 * per-player language and auto-kill settings that are filled on join. A name starting with
 * "creative_" means any creative world, while the exact name with the player's own UUID means that
 * player's own world.
 */
package com.sylatia.privatecreative;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.world.PortalCreateEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;

public class PCEventListener implements Listener {

    private final PrivateCreative plugin;
    private final PlayerDataManager playerDataManager;
    private final LanguageManager languageManager;
    private final CreativeWorldManager creativeWorldManager;
    /**
     * Keyed by the invited player and holding the inviter, as onInventoryClick reads it, so each
     * target has at most one pending inviter.
     */
    private final Map<UUID, UUID> pendingTpRequests;
    /**
     * Holds owners who died in their own creative world; onPlayerDeath adds them and
     * onPlayerRespawn removes them.
     */
    private final Set<UUID> diedInCreativeWorld;
    /**
     * Holds players who died in someone else's creative world; it is filled and emptied the same
     * way as the owner set.
     */
    private final Set<UUID> diedAsGuestInCreativeWorld;
    private final Map<UUID, Boolean> autoKillCreative;
    /**
     * Filled on join only with languages that LanguageManager accepts.
     */
    private final Map<UUID, String> playerLanguages;

    public PCEventListener(PrivateCreative plugin, PlayerDataManager playerDataManager, LanguageManager languageManager, CreativeWorldManager creativeWorldManager, Map<UUID, UUID> pendingTpRequests, Set<UUID> diedInCreativeWorld, Set<UUID> diedAsGuestInCreativeWorld, Map<UUID, Boolean> autoKillCreative, Map<UUID, String> playerLanguages) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
        this.languageManager = languageManager;
        this.creativeWorldManager = creativeWorldManager;
        this.pendingTpRequests = pendingTpRequests;
        this.diedInCreativeWorld = diedInCreativeWorld;
        this.diedAsGuestInCreativeWorld = diedAsGuestInCreativeWorld;
        this.autoKillCreative = autoKillCreative;
        this.playerLanguages = playerLanguages;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The inviter is the one stored for the clicking player; a menu whose title (the prefix
        // plus a name) names anyone else is closed. The click is cancelled before any other check,
        // so items can never be taken out of the menu, even on ignored clicks.
        String title = event.getView().getTitle();
        if (!title.startsWith("TP Request from ")) return;
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player)) return;
        Player target = (Player) event.getWhoClicked();
        UUID targetUUID = target.getUniqueId();

        if (!pendingTpRequests.containsKey(targetUUID)) {
            target.closeInventory();
            return;
        }

        // Strips the prefix to get the name shown in the title, for example "TP Request from Alex"
        // gives "Alex".
        String inviterName = title.replace("TP Request from ", "");
        // Bukkit.getPlayer returns null for an offline inviter. A name mismatch closes the menu
        // but keeps the pending request, so the invited player can still answer the correct menu.
        Player inviter = Bukkit.getPlayer(pendingTpRequests.get(targetUUID));
        if (inviter != null && !inviter.getName().equals(inviterName)) {
            target.closeInventory();
            return;
        }

        if (inviter == null) {
            target.sendMessage("The inviting player is no longer reachable.");
            pendingTpRequests.remove(targetUUID);
            target.closeInventory();
            return;
        }

        // Clicks on empty slots or on items without meta do nothing more; the menu stays open and
        // the click stays cancelled.
        if (event.getCurrentItem() == null || event.getCurrentItem().getItemMeta() == null) return;
        String itemName = event.getCurrentItem().getItemMeta().getDisplayName();

        // Buttons are matched by a substring of their display name, so any item whose name
        // contains "Accept" or "Decline" acts as that button.
        if (itemName != null && itemName.contains("Accept")) {
            String creativeWorldName = "creative_" + inviter.getUniqueId().toString();
            // The invitation can only be used while the inviter stands in their own world. The
            // request is removed either way, so a failed accept needs a new invitation.
            if (!inviter.getWorld().getName().equals(creativeWorldName)) {
                target.sendMessage("The inviting player is currently not in their creative world.");
            } else {
                // The snapshot is saved only when the target arrives from outside every creative
                // world. A move from one creative world to another therefore keeps the first
                // survival snapshot and does not replace it with creative state.
                if (!target.getWorld().getName().startsWith("creative_")) {
                    playerDataManager.saveSurvivalState(target, targetUUID);
                }
                // Effects are cleared only after saveSurvivalState has captured them.
                target.getActivePotionEffects().forEach(effect -> target.removePotionEffect(effect.getType()));
                target.teleport(inviter.getLocation());
                target.setGameMode(GameMode.CREATIVE);
                target.sendMessage("You have accepted the invitation from " + inviter.getName() + ". Your survival effects have been saved.");
                inviter.sendMessage(target.getName() + " has accepted your invitation.");
            }
            pendingTpRequests.remove(targetUUID);
            target.closeInventory();
        } else if (itemName != null && itemName.contains("Decline")) {
            target.sendMessage("You have declined the invitation.");
            inviter.sendMessage(target.getName() + " has declined your invitation.");
            pendingTpRequests.remove(targetUUID);
            target.closeInventory();
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Any invitation waiting for the quitting player is dropped, since no menu answer can
        // come.
        pendingTpRequests.remove(uuid);

        String currentWorldName = player.getWorld().getName();
        // The owner's creative state goes to the creative data file, where onPlayerRespawn later
        // reads the location back through loadCreativeData.
        if (currentWorldName.equals("creative_" + uuid.toString())) {
            PotionEffect[] currentEffects = player.getActivePotionEffects().toArray(new PotionEffect[0]);
            playerDataManager.saveCreativeData(uuid, new PlayerDataManager.PlayerData(player.getLocation(), player.getInventory().getContents(), player.getGameMode(), currentEffects));
        } else if (currentWorldName.startsWith("creative_")) {
            PlayerDataManager.PlayerData survivalData = plugin.getPlayerDataMap().get(uuid);
            if (survivalData == null) {
                survivalData = playerDataManager.loadPlayerData(uuid);
            }

            if (survivalData != null) {
                player.teleport(survivalData.location);
                player.getInventory().setContents(survivalData.inventory);
                player.setGameMode(survivalData.gameMode);

                // Current effects are replaced only when the snapshot has an effects array.
                if (survivalData.effects != null) {
                    player.getActivePotionEffects().forEach(e -> player.removePotionEffect(e.getType()));
                    for (PotionEffect e : survivalData.effects) {
                        player.addPotionEffect(e);
                    }
                }

                // Clearing the snapshot stops onPlayerJoin from restoring it a second time.
                plugin.getPlayerDataMap().remove(uuid);
                playerDataManager.deletePlayerDataFile(uuid);
            }
        }

        // Only the quitting player's own world is considered; the quitting player still stands in
        // it during this event and does not count. A delay of 30 seconds becomes 30 * 20 = 600
        // ticks. Emptiness is checked again when the task runs, because someone may have entered
        // in the meantime. The world is saved as it unloads.
        boolean autoUnloadEnabled = plugin.getConfig().getBoolean("auto-unload.on-quit", true);
        if (autoUnloadEnabled) {
            String worldName = "creative_" + uuid.toString();
            World creativeWorld = Bukkit.getWorld(worldName);
            // allMatch is also true for a world with no players at all, so an already empty world
            // is scheduled too.
            if (creativeWorld != null && creativeWorld.getPlayers().stream().allMatch(player::equals)) {
                final int delay = plugin.getConfig().getInt("auto-unload.delay", 30);
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (creativeWorld.getPlayers().isEmpty()) {
                            Bukkit.unloadWorld(creativeWorld, true);
                            plugin.getLogger().info("Creative world for " + player.getName() + " was auto-unloaded after " + delay + " seconds.");
                        }
                    }
                }.runTaskLater(plugin, delay * 20);
            }
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        String worldName = player.getWorld().getName();
        if (worldName.startsWith("creative_")) {
            Material blockType = event.getBlock().getType();
            // Only end portal frames are refused, and only inside creative worlds.
            if (blockType == Material.END_PORTAL_FRAME) {
                event.setCancelled(true);
                player.sendMessage("§c" + languageManager.translate(player.getUniqueId(), "portal.end_frame_blocked"));
            }
        }
    }

    @EventHandler
    public void onPortalCreate(PortalCreateEvent event) {
        World world = event.getWorld();
        String worldName = world.getName();
        if (worldName.startsWith("creative_")) {
            // Creation is cancelled whatever caused it, and every player in that world is told,
            // not only the builder.
            event.setCancelled(true);
            for (Player player : world.getPlayers()) {
                player.sendMessage("§c" + languageManager.translate(player.getUniqueId(), "portal.create_blocked"));
            }
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        String worldName = player.getWorld().getName();
        if (worldName.startsWith("creative_")) {
            ItemStack item = event.getItem();
            // Only a right-click on a block with flint and steel or a fire charge is checked;
            // other ways of lighting fire pass through.
            if (item != null && (item.getType() == Material.FLINT_AND_STEEL || item.getType() == Material.FIRE_CHARGE) && event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
                Material clickedBlock = event.getClickedBlock().getType();
                // Lighting a lone obsidian block is allowed. The click is refused only when
                // isPartOfPortalStructure finds a line of 4 horizontal or 5 vertical obsidian
                // blocks.
                if (clickedBlock == Material.OBSIDIAN && creativeWorldManager.isPartOfPortalStructure(event.getClickedBlock().getLocation())) {
                    event.setCancelled(true);
                    player.sendMessage("§c" + languageManager.translate(player.getUniqueId(), "portal.nether_blocked"));
                }
            }
        }
    }

    @EventHandler
    public void onPlayerPortal(PlayerPortalEvent event) {
        Player player = event.getPlayer();
        String worldName = player.getWorld().getName();
        if (worldName.startsWith("creative_")) {
            event.setCancelled(true);
            player.sendMessage("§c" + languageManager.translate(player.getUniqueId(), "portal.teleport_blocked"));
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Reads the player's own YAML file in the plugin's "playerdata" folder; a player without
        // one keeps the defaults.
        File configFile = new File(new File(plugin.getDataFolder(), "playerdata"), uuid.toString() + ".yml");
        if (configFile.exists()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
            // A missing key falls back to "en", but an invalid language leaves the map with no
            // entry for the player.
            String lang = config.getString("language", "en");
            if (languageManager.isValidLanguage(lang)) {
                playerLanguages.put(uuid, lang);
            }

            // The map gets an entry only when the file has the key, so new players have none.
            if (config.contains("autoKillCreative")) {
                autoKillCreative.put(uuid, config.getBoolean("autoKillCreative", false));
            }
        }

        // Whoever comes back outside every creative world while a survival snapshot is still stored
        // (the creative world was unloaded meanwhile, or the server restarted) gets it back.
        if (!player.getWorld().getName().startsWith("creative_") && playerDataManager.loadPlayerData(uuid) != null) {
            playerDataManager.restorePlayerToSurvival(player, uuid);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID uuid = player.getUniqueId();
        String worldName = player.getWorld().getName();

        // Deaths outside creative worlds set no marker, so a later respawn does nothing here.
        if (worldName.equals("creative_" + uuid.toString())) {
            diedInCreativeWorld.add(uuid);
        } else if (worldName.startsWith("creative_")) {
            diedAsGuestInCreativeWorld.add(uuid);
        }
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // remove returns true only once, so each death causes exactly one return trip.
        if (diedInCreativeWorld.remove(uuid)) {
            // When the owner's world is no longer loaded, nothing is scheduled and the player
            // stays at the normal respawn point.
            World creativeWorld = Bukkit.getWorld("creative_" + uuid.toString());
            if (creativeWorld != null) {
                // Runs 5 ticks later, after the respawn has placed the player, so this teleport is
                // not overridden.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // The player may have left during the delay.
                        if (player.isOnline()) {
                            PlayerDataManager.PlayerData creativeData = playerDataManager.loadCreativeData(uuid);
                            // loadCreativeData returns null when the file or its world is missing,
                            // and then the world spawn is used instead.
                            if (creativeData != null && creativeData.location != null && creativeData.location.getWorld() != null) {
                                player.teleport(creativeData.location);
                            } else {
                                player.teleport(creativeWorld.getSpawnLocation());
                            }
                            player.setGameMode(GameMode.CREATIVE);
                            player.sendMessage("§eYou have been teleported back to your creative world after death.");
                        }
                    }
                }.runTaskLater(plugin, 5L);
            }
        } else if (diedAsGuestInCreativeWorld.remove(uuid)) {
            // A guest goes back to the survival snapshot after 5 ticks, or to the main world with
            // an empty inventory when none is stored.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (player.isOnline()) {
                        playerDataManager.restorePlayerToSurvival(player, uuid);
                        player.sendMessage("§e" + languageManager.translate(uuid, "survival.returned_from_guest"));
                    }
                }
            }.runTaskLater(plugin, 5L);
        }
    }
}
