/*
 * Runs a plugin that gives each player a private creative world named "creative_" plus their UUID,
 * and moves players between that world and their normal survival state. On enable it checks the
 * server version, creates the data folders, reads the teleport timings and builds the language,
 * player-data and world managers. It also registers an event listener that receives the same maps
 * and sets this class keeps. Commands arrive through onCommand and are routed by label to the /pc
 * subcommand handlers or to the /cw command runner. Each handler decides between owner, guest and
 * survival by comparing the player's current world name with that naming scheme. Survival state is
 * saved before entering creative and restored through restorePlayerToSurvival; creative snapshots
 * are saved on leaving, stopping, reloading and disabling.
 */
package com.sylatia.privatecreative;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds the shared per-player state for the command handlers and hands several of these
 * collections to the managers and the event listener when the plugin is enabled.
 */
public class PrivateCreative extends JavaPlugin {
    // Datenstrukturen
    private final Map<UUID, PlayerDataManager.PlayerData> playerDataMap = new HashMap<>();
    /**
     * Maps the invited player's UUID to the inviter's UUID, so each invitee holds at most one
     * pending request and a newer /pc tpa to the same target replaces the older one.
     */
    private final Map<UUID, UUID> pendingTpRequests = new HashMap<>();
    /**
     * Inviter UUID to the System.currentTimeMillis() value of their last successful request,
     * compared against TPA_COOLDOWN in milliseconds.
     */
    private final Map<UUID, Long> tpaCooldown = new HashMap<>();
    /**
     * A missing entry counts as false, because every reader uses getOrDefault(uuid, false); reload
     * rebuilds it from each online player's yml file.
     */
    private final Map<UUID, Boolean> autoKillCreative = new HashMap<>();
    /**
     * A concurrent map shared with the LanguageManager and the listener; /pc language writes the
     * chosen code into it.
     */
    private final Map<UUID, String> playerLanguages = new ConcurrentHashMap<>();

    // Sets für Tracking
    private final Set<UUID> diedInCreativeWorld = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Both death-tracking sets are only passed to the event listener here; no method in this class
     * reads or writes them.
     */
    private final Set<UUID> diedAsGuestInCreativeWorld = Collections.newSetFromMap(new ConcurrentHashMap<>());

    // Erlaubte Creative-Befehle
    private final String[] allowedCommands = {
        "give", "effect", "summon", "time", "weather", "clear",
        "tp", "teleport", "enchant", "xp", "experience", "setblock", "kill"
    };

    // Konfiguration
    private long TPA_COOLDOWN;
    /**
     * TPA_COOLDOWN is held in milliseconds and TPA_TIMEOUT in seconds; the timeout is turned into
     * server ticks (×20) only when the expiry task is scheduled, so 30 becomes 600 ticks.
     */
    private long TPA_TIMEOUT;

    // Pfade
    private File survivalDataFolder;
    /**
     * survivalDataFolder holds one <uuid>.yml per player, which this class also uses to store the
     * autoKillCreative and language keys; creativeDataFolder holds the creative snapshots and the
     * worldType key read by /pc info.
     */
    private File creativeDataFolder;

    // Manager
    private LanguageManager languageManager;
    /**
     * The three managers stay null until onEnable reaches its initialisation step, so no handler
     * can run correctly before then.
     */
    private PlayerDataManager playerDataManager;
    private CreativeWorldManager creativeWorldManager;

    /**
     * Runs its steps in order: version check, default config, command registration, folders,
     * timings, managers, then the listener, which needs the managers already built.
     */
    @Override
    public void onEnable() {
        // Version-Kompatibilitätscheck
    if (!checkVersionCompatibility()) {
        // Logged at severe level so the reason is visible before the plugin turns itself off.
        getLogger().severe("This plugin is not compatible with your server version!");
        getLogger().severe("Supported versions: 1.21.x");
        getLogger().severe("Your version: " + Bukkit.getVersion());
        // The early return after disabling keeps the commands and listener from being registered
        // on an unsupported server.
        Bukkit.getPluginManager().disablePlugin(this);
        return;
    }

    getLogger().info("PrivateCreative v" + getDescription().getVersion() + " is loading...");
    getLogger().info("Server version: " + getServerVersionInfo());
        // Writes the bundled config.yml only if none exists yet, so the later getConfig() reads
        // find the defaults on first start.
        saveDefaultConfig();

        // Assumes both pc and cw are declared in plugin.yml, because getCommand returns null for
        // undeclared commands; this class acts as both executor and tab completer.
        getCommand("pc").setExecutor(this);
        getCommand("pc").setTabCompleter(this);
        getCommand("cw").setExecutor(this);
        getCommand("cw").setTabCompleter(this);

        // mkdirs also creates any missing parent directories; the two subfolders below are created
        // the same way.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        survivalDataFolder = new File(getDataFolder(), "playerdata");
        if (!survivalDataFolder.exists()) {
            survivalDataFolder.mkdirs();
        }

        creativeDataFolder = new File(getDataFolder(), "creativedata");
        if (!creativeDataFolder.exists()) {
            creativeDataFolder.mkdirs();
        }

        // The config value is in seconds and is multiplied by 1000, for example the default 10
        // gives 10000 ms.
        TPA_COOLDOWN = getConfig().getInt("teleport.cooldown", 10) * 1000;
        // Stays in seconds, unlike the cooldown.
        TPA_TIMEOUT = getConfig().getInt("teleport.timeout", 30);

        // Manager initialisieren
        languageManager = new LanguageManager(playerLanguages);
        // Receives the same playerDataMap instance this class reads in onDisable,
        // handleCreativeCommand and reload.
        playerDataManager = new PlayerDataManager(survivalDataFolder, creativeDataFolder,
                                                 playerDataMap, languageManager, getLogger());
        // Needs only the creative data folder and the logger.
        creativeWorldManager = new CreativeWorldManager(creativeDataFolder, getLogger());

        // Events registrieren
        Bukkit.getPluginManager().registerEvents(
            new PCEventListener(this, playerDataManager, languageManager,
                creativeWorldManager, pendingTpRequests, diedInCreativeWorld,
                diedAsGuestInCreativeWorld, autoKillCreative, playerLanguages),
            this
        );

        // Reached only when the version check passed and all registration finished.
        getLogger().info("PrivateCreative v" + getDescription().getVersion() + " has been enabled!");
    }

    /**
     * Walks the online players, saves creative snapshots for owners and cached survival data for
     * guests; players outside any creative world are not written here.
     */
    @Override
    public void onDisable() {
        // Speichere die Daten aller Spieler in Creative-Welten
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();
            String worldName = player.getWorld().getName();

            // Owner standing in their own world: the current location, inventory, game mode and
            // active potion effects become the creative snapshot.
            if (worldName.equals("creative_" + uuid.toString())) {
        // Converts the effect collection to an array because the four-argument PlayerData
        // constructor takes one.
        PotionEffect[] currentEffects = player.getActivePotionEffects().toArray(new PotionEffect[0]);
        playerDataManager.saveCreativeData(uuid, new PlayerDataManager.PlayerData(player.getLocation(), 
                    player.getInventory().getContents(), player.getGameMode(), currentEffects));
            } else if (worldName.startsWith("creative_")) {
                PlayerDataManager.PlayerData survivalData = playerDataMap.get(uuid);
                if (survivalData != null) {
                    playerDataManager.savePlayerData(uuid, survivalData);
                }
            }
        }
    }

    /**
     * Returns the live map itself, so changes by the caller are seen by every handler here.
     */
    public Map<UUID, PlayerDataManager.PlayerData> getPlayerDataMap() {
        return playerDataMap;
    }

    /**
     * Dispatches on the alias the sender typed, not on command.getName(), so only the literal
     * labels pc and cw reach a handler.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Unterstützung für /pc reload aus der Konsole
        if (label.equalsIgnoreCase("pc")) {
            // The console may only use /pc reload; with no arguments it gets a short help text
            // instead of the player menu.
            if (!(sender instanceof Player)) {
                if (args.length == 0) {
                    sender.sendMessage("PrivateCreative Console Commands:");
                    sender.sendMessage("/pc reload - Reload the plugin");
                    return true;
                }

                if (args[0].equalsIgnoreCase("reload")) {
                    return handleReloadCommand(sender);
                } else {
                    sender.sendMessage("Unknown console command. Available: reload");
                    return true;
                }
            }

            // Für Spieler: /pc reload ebenfalls erlauben
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                return handleReloadCommand(sender);
            }
        }

        // Für Spieler: normale Verarbeitung
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be executed as a player.");
            return true;
        }

        Player player = (Player) sender;
        UUID uuid = player.getUniqueId();

        // A label that is neither pc nor cw falls through to the generic message below.
        if (label.equalsIgnoreCase("pc")) {
            return handlePcCommand(player, uuid, args);
        } else if (label.equalsIgnoreCase("cw")) {
            return handleCwCommand(player, uuid, args);
        }

        player.sendMessage("Unknown command or incorrect usage. Please check your input.");
        return true;
    }

    /**
     * Splits the arguments into a subcommand and the rest, for example "/pc tpa Steve" gives
     * subCommand "tpa" and subArgs ["Steve"].
     */
    private boolean handlePcCommand(Player player, UUID uuid, String[] args) {
        if (args.length == 0) {
            sendHelpMenu(player);
            return true;
        }

        String subCommand = args[0].toLowerCase();
        // With only one argument, copyOfRange(args, 1, 1) returns an empty array rather than
        // failing, so each handler sees length 0.
        String[] subArgs = Arrays.copyOfRange(args, 1, args.length);

        switch (subCommand) {
        case "creative":
            return handleCreativeCommand(player, uuid, subArgs);
        case "survival":
            return handleSurvivalCommand(player, uuid);
        case "tpa":
            return handleTpaCommand(player, uuid, subArgs);
        case "accept":
            return handleTpAcceptCommand(player, uuid);
        case "deny":
        // deny and decline are aliases that fall through to the same handler.
        case "decline":
            return handleTpDenyCommand(player, uuid);
        case "creativestop":
            return handleCreativeStopCommand(player, uuid);
        case "creativeautokill":
            return handleCreativeAutoKillCommand(player, uuid);
        case "creativedelete":
            return handleCreativeDeleteCommand(player, uuid);
        case "reload":
            return handleReloadCommand(player);
        case "kick":
            return handleKickCommand(player, uuid, subArgs);
        case "info":
            return handleInfoCommand(player, uuid);
        case "language":
            return handleLanguageCommand(player, uuid, subArgs);
        default:
            player.sendMessage("Unknown subcommand. Use /pc without arguments to see available commands.");
            return true;
        }
    }

    /**
     * Runs vanilla commands for the owner only while they stand in their own world, after checking
     * in turn: the world, the argument count, entity selectors, named players outside the world,
     * and the command whitelist.
     */
    private boolean handleCwCommand(Player player, UUID uuid, String[] args) {
        if (!player.getWorld().getName().equals("creative_" + uuid.toString())) {
            player.sendMessage(languageManager.translate(uuid, "cw.not_in_world"));
            return true;
        }

        if (args.length < 1) {
            player.sendMessage("Usage: /cw <command> [arguments] - Example: /cw effect give " + player.getName() + " minecraft:speed 100 2");
            return true;
        }

        // Prüfe auf blockierte Selektoren
        for (String arg : args) {
            // Any selector argument anywhere in the line rejects the whole command, so a command
            // cannot reach every player through @a or @e.
            if (isEntitySelector(arg)) {
                player.sendMessage(languageManager.translate(uuid, "cw.selector_blocked"));
                return true;
            }
        }

        // Prüfe andere Spieler in der Welt
        for (String arg : args) {
            // Every argument that resolves to an online player other than the sender must be in
            // the owner's world; a player standing anywhere else rejects the command.
            if (!arg.equalsIgnoreCase(player.getName())) {
                Player target = Bukkit.getPlayer(arg);
                if (target != null && !target.getWorld().getName().equals("creative_" + uuid.toString())) {
                    player.sendMessage(languageManager.translate(uuid, "cw.player_not_in_world", target.getName()));
                    return true;
                }
            }
        }

        // Rebuilds the command line exactly as typed but without the leading slash, which is the
        // form dispatchCommand expects.
        String commandString = String.join(" ", args).trim();
        String baseCmd = args[0].toLowerCase();

        // Compares the lowercased first word exactly, so a namespaced form such as minecraft:give
        // is not in the list and gets rejected.
        if (Arrays.stream(allowedCommands).noneMatch(cmd -> baseCmd.equals(cmd))) {
            player.sendMessage(languageManager.translate(uuid, "cw.command_not_allowed", String.join(", ", allowedCommands)));
            return true;
        }

        try {
            // Dispatches with the player as sender, so the server still applies that player's own
            // permissions to the vanilla command.
            Bukkit.dispatchCommand(player, commandString);
        } catch (Exception e) {
            player.sendMessage(languageManager.translate(uuid, "cw.command_failed"));
            getLogger().warning("Command execution failed: " + commandString + " - " + e.getMessage());
            return true;
        }

        // The confirmation is sent only when dispatchCommand did not throw.
        player.sendMessage(languageManager.translate(uuid, "cw.executed", commandString));
        return true;
    }

    private static boolean isEntitySelector(String arg) {
        return arg.toLowerCase().matches("@[aprens](\\[.*)?");
    }

    /**
     * Builds the menu from § colour-code strings; the admin section appears only for holders of
     * privatecreative.admin or operators.
     */
    private void sendHelpMenu(Player player) {
        player.sendMessage("§8§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
        player.sendMessage("§6§l                    PrivateCreative Commands");
        player.sendMessage("§8§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
        player.sendMessage("");

        player.sendMessage("§a§l► World Management:");
        player.sendMessage("§7  /pc creative §8[§3void§7|§3superflat§7|§3normal§8] §8[§3border-size§8] §7- §fSwitch to creative world");
        player.sendMessage("§7  /pc survival §7- §fReturn to survival world");
        player.sendMessage("§7  /pc creativestop §7- §fStop your creative world");
        player.sendMessage("§7  /pc creativeautokill §7- §fToggle auto-kill of creative world");
        player.sendMessage("§c  /pc creativedelete §7- §fDelete your creative world §c(§l!§c)");
        player.sendMessage("");

        player.sendMessage("§b§l► Multiplayer:");
        player.sendMessage("§7  /pc tpa §3<player> §7- §fRequest teleport to your creative world");
        player.sendMessage("§7  /pc accept §7- §fAccept teleport request");
        player.sendMessage("§7  /pc deny §7- §fDeny teleport request");
        player.sendMessage("§7  /pc kick §3<player> §7- §fKick a guest from your creative world");

        if (player.hasPermission("privatecreative.admin") || player.isOp()) {
            player.sendMessage("");
            player.sendMessage("§e§l► Admin Commands:");
            player.sendMessage("§7  /pc reload §7- §fReload the plugin configuration");
        }

        player.sendMessage("");
        player.sendMessage("§8§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
    }

    /**
     * Matches on command.getName(), unlike onCommand, so completions also work for aliases; all
     * filtering is a lowercase prefix match.
     */
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (command.getName().equalsIgnoreCase("pc")) {
            // The first argument is completed from the full subcommand list, including reload,
            // whatever the sender's permissions.
            if (args.length == 1) {
                List<String> subcommands = Arrays.asList("creative", "survival", "tpa", "accept", "deny", "decline",
                    "creativestop", "creativeautokill", "creativedelete", "kick", "info", "language", "reload");
                String input = args[0].toLowerCase();
                for (String sub : subcommands) {
                    if (sub.startsWith(input)) {
                        completions.add(sub);
                    }
                }
            } else if (args.length == 2) {
                String sub = args[0].toLowerCase();
                if (sub.equals("creative")) {
                    String input = args[1].toLowerCase();
                    for (String worldType : Arrays.asList("normal", "superflat", "void")) {
                        if (worldType.startsWith(input)) {
                            completions.add(worldType);
                        }
                    }
                } else if (sub.equals("tpa") || sub.equals("kick")) {
                    String input = args[1].toLowerCase();
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (p.getName().toLowerCase().startsWith(input) && !p.equals(sender)) {
                            completions.add(p.getName());
                        }
                    }
                }
            } else if (args.length == 3 && args[0].equalsIgnoreCase("creative")) {
                // Vorschläge für World Border Größe
                String input = args[2];
                if (input.isEmpty() || input.matches("\\d+")) {
                    completions.addAll(Arrays.asList("100", "500", "1000", "2000", "5000"));
                }
            }
        } else if (command.getName().equalsIgnoreCase("cw") && args.length == 1) {
            String input = args[0].toLowerCase();
            for (String cmd : allowedCommands) {
                if (cmd.startsWith(input)) {
                    completions.add(cmd);
                }
            }
        }

        return completions;
    }

    /**
     * Puts the player into their own creative world. It checks the optional type and border
     * arguments, secures a survival record, loads or creates the world, applies any border, then
     * restores the saved creative location and inventory.
     */
    private boolean handleCreativeCommand(Player player, UUID uuid, String[] args) {
        if (player.getWorld().getName().equals("creative_" + uuid.toString())) {
            player.sendMessage("You are already in your creative world.");
            return true;
        }

        // Standardwerte
        String worldType = "normal";
        // Stays 0 unless a second argument is given, and only a value above 0 touches the world
        // border.
        int worldBorder = 0; // 0 = kein Worldborder

        // Argument 1: World Type
        if (args.length > 0) {
            String firstArg = args[0].toLowerCase();
            // Any other first argument prints usage and aborts before any state is saved.
            if (firstArg.equals("void") || firstArg.equals("superflat") || firstArg.equals("normal")) {
                worldType = firstArg;
            } else {
                player.sendMessage("Usage: /pc creative [void|superflat|normal] [worldborder-size]");
                player.sendMessage("Example: /pc creative void 100");
                return true;
            }
        }

        // Argument 2: World Border Size
        if (args.length > 1) {
            try {
                // Only 10 to 10000 is accepted; the value is a radius, so 100 becomes a border 200
                // blocks wide.
                worldBorder = Integer.parseInt(args[1]);
                if (worldBorder < 10 || worldBorder > 10000) {
                    player.sendMessage("World border must be between 10 and 10000 blocks.");
                    return true;
                }
            } catch (NumberFormatException e) {
                player.sendMessage("Invalid world border size. Use a number between 10 and 10000.");
                return true;
            }
        }

        // Speichere Überlebensdaten
        if (!player.getWorld().getName().startsWith("creative_")) {
            playerDataManager.saveSurvivalState(player, uuid);
        } else if (!playerDataMap.containsKey(uuid) && playerDataManager.loadPlayerData(uuid) == null) {
            // Bukkit.getWorlds() lists the default world first, which is why index 0 serves as the
            // survival fallback.
            World mainWorld = Bukkit.getWorlds().get(0);
            PlayerDataManager.PlayerData fallbackData = new PlayerDataManager.PlayerData(
                    mainWorld.getSpawnLocation(), new ItemStack[0], GameMode.SURVIVAL, new PotionEffect[0]
            );
            playerDataMap.put(uuid, fallbackData);
            // Speichere die Fallback-Daten auch auf der Festplatte
            playerDataManager.savePlayerData(uuid, fallbackData);
            player.sendMessage("Fallback survival data created as no original data was found.");
        }

        // Prüfe, ob eine Creative-Welt bereits existiert
        String existingWorldName = "creative_" + uuid.toString();
        World existingWorld = Bukkit.getWorld(existingWorldName);

        // A loaded world keeps its type: any requested type other than normal is dropped and
        // normal is passed on instead.
        if (existingWorld != null && !worldType.equals("normal")) {
            player.sendMessage("You already have a creative world. To change the world type, delete it first with /pc creativedelete.");
            player.sendMessage("Loading current world...");
            worldType = "normal";
        }

        // Erstelle oder lade die Creative-Welt
        World creativeWorld = creativeWorldManager.getOrCreateCreativeWorld(uuid, worldType);

        // Lade gespeicherte Creative-Daten
        PlayerDataManager.PlayerData creativeData = playerDataManager.loadCreativeData(uuid);

        // Setze World Border wenn angegeben
        if (worldBorder > 0) {
            creativeWorld.getWorldBorder().setCenter(
                    creativeWorld.getSpawnLocation().getX(),
                    creativeWorld.getSpawnLocation().getZ()
            );
            // setSize takes the full width, so the radius is doubled, for example 500 gives 1000.
            creativeWorld.getWorldBorder().setSize(worldBorder * 2); // Diameter = 2 * radius
            player.sendMessage("World border set to " + worldBorder + " blocks radius.");
        }

        // Entferne alle Effekte für den Reset
        player.getActivePotionEffects().forEach(effect -> player.removePotionEffect(effect.getType()));

        // Stelle Creative-Position und -Inventar wieder her
        if (creativeData != null) {
            player.teleport(creativeData.location);
            player.getInventory().setContents(creativeData.inventory);
        } else {
            player.teleport(creativeWorld.getSpawnLocation());
            player.getInventory().clear();
        }

        // Game mode is set after teleporting, whether a snapshot was restored or not.
        player.setGameMode(GameMode.CREATIVE);
        player.sendMessage(languageManager.translate(uuid, "creative.switched", worldType));
        return true;
    }

    /**
     * Leaves any creative world: an owner's snapshot is saved first, then the survival state is
     * restored, and the owner's world may be queued for unloading.
     */
    private boolean handleSurvivalCommand(Player player, UUID uuid) {
        if (!player.getWorld().getName().startsWith("creative_")) {
            player.sendMessage(languageManager.translate(uuid, "survival.already_in"));
            return true;
        }

        String previousWorldName = player.getWorld().getName();

        // Speichere Creative-Status wenn im eigenen Creative
        if (previousWorldName.equals("creative_" + uuid.toString())) {
            playerDataManager.saveCreativeData(uuid, new PlayerDataManager.PlayerData(
                player.getLocation(), player.getInventory().getContents(), player.getGameMode()
            ));
        }

        // Stelle Überlebenszustand wieder her
        playerDataManager.restorePlayerToSurvival(player, uuid);

        // Auto-kill der Creative-Welt, wenn aktiviert
        if (previousWorldName.equals("creative_" + uuid.toString()) && autoKillCreative.getOrDefault(uuid, false)) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    World creativeWorld = Bukkit.getWorld(previousWorldName);
                    if (creativeWorld != null && creativeWorld.getPlayers().isEmpty()) {
                        Bukkit.unloadWorld(creativeWorld, true);
                        // The player may have logged out during the delay, so the notice is sent
                        // only if they are still online.
                        if (player.isOnline()) {
                            player.sendMessage("Your creative world was automatically unloaded.");
                        }
                    }
                }
            }.runTaskLater(this, 600L);
        }
        return true;
    }

    /**
     * Invites an online survival player into the caller's own world. The cooldown is stamped only
     * after every check passes, so rejected attempts do not start it.
     */
    private boolean handleTpaCommand(Player player, UUID uuid, String[] args) {
        if (args.length != 1) {
            player.sendMessage("Usage: /pc tpa <playername>");
            return true;
        }

        if (!player.getWorld().getName().equals("creative_" + uuid.toString())) {
            player.sendMessage("You must be in your own creative world to invite others.");
            return true;
        }

        long currentTime = System.currentTimeMillis();
        // With a cooldown of 10000 ms and a last request 4000 ms ago, the difference is below the
        // limit and the request is refused.
        if (tpaCooldown.containsKey(uuid) && (currentTime - tpaCooldown.get(uuid)) < TPA_COOLDOWN) {
            player.sendMessage("You need to wait a bit before sending another request.");
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);

        if (target == null) {
            player.sendMessage("Player not found or offline.");
            return true;
        }

        // Players already in any creative world, their own or someone else's, cannot be invited.
        if (target.getWorld().getName().startsWith("creative_")) {
            player.sendMessage("The player is already in a creative world.");
            return true;
        }

        tpaCooldown.put(uuid, currentTime);
        // Keyed by the target, so this replaces any invitation the target was still holding from
        // another inviter.
        pendingTpRequests.put(target.getUniqueId(), uuid);
        // Opens a one-row menu for the target with the accept item in slot 3 and the decline item
        // in slot 5.
        openTpRequestGUI(target, player);
        player.sendMessage(languageManager.translate(uuid, "tpa.sent", target.getName()));

        // Timeout-Handler
        new BukkitRunnable() {
            @Override
            public void run() {
                if (pendingTpRequests.containsKey(target.getUniqueId()) &&
                    pendingTpRequests.get(target.getUniqueId()).equals(uuid)) {
                    pendingTpRequests.remove(target.getUniqueId());
                    target.sendMessage("The teleport request from " + player.getName() + " has expired.");
                    player.sendMessage("Your teleport request to " + target.getName() + " has expired.");
                }
            }
        }.runTaskLater(this, TPA_TIMEOUT * 20L);

        return true;
    }

    /**
     * Accepts the held invitation only while the inviter is online and standing in their own
     * world; either failure also discards the stale entry.
     */
    private boolean handleTpAcceptCommand(Player player, UUID uuid) {
        if (!pendingTpRequests.containsKey(uuid)) {
            player.sendMessage("You have not received an invitation.");
            return true;
        }

        UUID inviterUUID = pendingTpRequests.get(uuid);
        Player inviter = Bukkit.getPlayer(inviterUUID);

        if (inviter == null) {
            player.sendMessage("The inviting player is no longer reachable.");
            pendingTpRequests.remove(uuid);
            return true;
        }

        String creativeWorldName = "creative_" + inviterUUID.toString();
        if (!inviter.getWorld().getName().equals(creativeWorldName)) {
            player.sendMessage("The inviting player is currently not in their creative world.");
            pendingTpRequests.remove(uuid);
            return true;
        }

        // Survival state is captured only from outside creative worlds, so a guest moving from
        // another creative world keeps the survival record saved earlier.
        if (!player.getWorld().getName().startsWith("creative_")) {
            playerDataManager.saveSurvivalState(player, uuid);
        }

        // Active effects are removed before teleporting; they are kept only in the survival state
        // captured just above.
        player.getActivePotionEffects().forEach(effect -> player.removePotionEffect(effect.getType()));
        // Teleports to the inviter's current position rather than to the world spawn.
        player.teleport(inviter.getLocation());
        player.setGameMode(GameMode.CREATIVE);

        player.sendMessage("You have accepted the invitation from " + inviter.getName() + ". Your survival effects have been saved.");
        inviter.sendMessage(languageManager.translate(inviterUUID, "tpa.accepted", player.getName()));
        // The entry is removed only after a successful teleport, so each invitation is used once.
        pendingTpRequests.remove(uuid);
        return true;
    }

    /**
     * Declining works even if the inviter is offline; they are told only when still reachable.
     */
    private boolean handleTpDenyCommand(Player player, UUID uuid) {
        if (!pendingTpRequests.containsKey(uuid)) {
            player.sendMessage("You have not received an invitation.");
            return true;
        }

        UUID inviterUUID = pendingTpRequests.get(uuid);
        Player inviter = Bukkit.getPlayer(inviterUUID);

        player.sendMessage("You have declined the invitation.");
        if (inviter != null) {
            inviter.sendMessage(languageManager.translate(inviterUUID, "tpa.denied", player.getName()));
        }

        pendingTpRequests.remove(uuid);
        return true;
    }

    /**
     * Unloads the caller's loaded world. Guests are sent home first, then the owner's snapshot
     * with effects is saved and the owner is restored, because Bukkit refuses to unload a world
     * that still has players.
     */
    private boolean handleCreativeStopCommand(Player player, UUID uuid) {
        String worldName = "creative_" + uuid.toString();
        World creativeWorld = Bukkit.getWorld(worldName);
        if (creativeWorld == null) {
            player.sendMessage("You currently have no active creative world.");
            return true;
        }

        // Iterates over a copy of the player list, so the loop does not depend on the world's list
        // changing while guests are moved out.
        for (Player guest : new ArrayList<>(creativeWorld.getPlayers())) {
            if (!guest.getUniqueId().equals(uuid)) {
                guest.sendMessage("§c" + languageManager.translate(guest.getUniqueId(), "guest.world_stopped"));
                playerDataManager.restorePlayerToSurvival(guest, guest.getUniqueId());
            }
        }

        // The owner's snapshot is taken only when they are actually inside; stopping from
        // elsewhere leaves the last saved snapshot as it is.
        if (player.getWorld().getName().equals(worldName)) {
            PotionEffect[] currentEffects = player.getActivePotionEffects().toArray(new PotionEffect[0]);
            playerDataManager.saveCreativeData(uuid, new PlayerDataManager.PlayerData(
                player.getLocation(), player.getInventory().getContents(), player.getGameMode(), currentEffects
            ));
            playerDataManager.restorePlayerToSurvival(player, uuid);
        }

        // Unloads with save set to true, so chunk changes are written before the world leaves
        // memory.
        Bukkit.unloadWorld(creativeWorld, true);
        player.sendMessage("Your creative world has been stopped.");
        return true;
    }

    /**
     * Flips the flag in memory and stores it under autoKillCreative in the player's survival yml
     * file; a failed save is only logged, and the in-memory value still takes effect.
     */
    private boolean handleCreativeAutoKillCommand(Player player, UUID uuid) {
        boolean newState = !autoKillCreative.getOrDefault(uuid, false);
        autoKillCreative.put(uuid, newState);

        File configFile = new File(survivalDataFolder, uuid.toString() + ".yml");
        FileConfiguration config = playerDataManager.loadPlayerConfig(uuid);
        config.set("autoKillCreative", newState);

        try {
            config.save(configFile);
        } catch (IOException e) {
            getLogger().warning("Failed to save autoKillCreative for " + player.getName() + ": " + e.getMessage());
        }

        player.sendMessage("Auto-kill of creative world when switching to survival is now " + (newState ? "enabled" : "disabled") + ".");
        return true;
    }

    /**
     * Refuses while the owner is inside. Otherwise it evicts guests, unloads without saving,
     * deletes the world folder under the server's world container and, if configured, the creative
     * data file.
     */
    private boolean handleCreativeDeleteCommand(Player player, UUID uuid) {
        String worldName = "creative_" + uuid.toString();
        World creativeWorld = Bukkit.getWorld(worldName);

        if (player.getWorld().getName().equals(worldName)) {
            player.sendMessage("You cannot delete your creative world while you are in it. Use /pc survival first.");
            return true;
        }

        // Only a loaded world has guests to evict and needs unloading; an unloaded world still
        // goes through folder deletion.
        if (creativeWorld != null) {
            for (Player guest : new ArrayList<>(creativeWorld.getPlayers())) {
                if (!guest.getUniqueId().equals(uuid)) {
                    guest.sendMessage("§c" + languageManager.translate(guest.getUniqueId(), "guest.world_deleted"));
                    playerDataManager.restorePlayerToSurvival(guest, guest.getUniqueId());
                }
            }
            // Saving is skipped because the folder is deleted right after.
            Bukkit.unloadWorld(creativeWorld, false);
            player.sendMessage("Your creative world has been unloaded.");
        }

        boolean deleted = false;
        File serverDirectory = Bukkit.getWorldContainer();
        File worldFolder = new File(serverDirectory, worldName);

        player.sendMessage("Deleting your creative world...");

        // deleted stays false both when no folder exists and when deleteDirectory reports failure,
        // and both cases lead to the same message.
        if (worldFolder.exists()) {
            if (creativeWorldManager.deleteDirectory(worldFolder)) {
                deleted = true;
                getLogger().info("Deleted creative world: " + worldName + " for player " + player.getName());
            }
        }

        if (deleted) {
            // Defaults to true when worlds.auto-cleanup is absent; the snapshot file goes only
            // after the folder itself was deleted.
            if (getConfig().getBoolean("worlds.auto-cleanup", true)) {
                File creativeDataFile = new File(creativeDataFolder, uuid.toString() + ".yml");
                if (creativeDataFile.exists()) {
                    creativeDataFile.delete();
                    getLogger().info("Auto-cleanup: Deleted creative data file for player " + player.getName());
                }
            }
            player.sendMessage("Your creative world has been permanently deleted.");
        } else {
            player.sendMessage("You have no creative world that could be deleted, or deletion failed.");
            getLogger().info("No world folder found to delete at: " + worldFolder.getAbsolutePath());
        }

        return true;
    }

    /**
     * Removes a guest from the caller's own world, checking usage, the owner's location, that the
     * target is online, not the caller, and inside that world.
     */
    private boolean handleKickCommand(Player player, UUID uuid, String[] args) {
        if (args.length != 1) {
            player.sendMessage("Usage: /pc kick <playername>");
            return true;
        }

        if (!player.getWorld().getName().equals("creative_" + uuid.toString())) {
            player.sendMessage("You must be in your own creative world to kick guests.");
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage("Player '" + args[0] + "' not found or offline.");
            return true;
        }

        if (target.getUniqueId().equals(uuid)) {
            player.sendMessage("You cannot kick yourself from your own creative world.");
            return true;
        }

        if (!target.getWorld().getName().equals("creative_" + uuid.toString())) {
            player.sendMessage("Player '" + target.getName() + "' is not in your creative world.");
            return true;
        }

        UUID targetUUID = target.getUniqueId();
        target.sendMessage("§c" + languageManager.translate(targetUUID, "kick.message", player.getName()));
        playerDataManager.restorePlayerToSurvival(target, targetUUID);
        // Clears any invitation the kicked player still holds, whoever sent it.
        pendingTpRequests.remove(targetUUID);

        player.sendMessage("§aYou have kicked " + target.getName() + " from your creative world.");
        return true;
    }

    /**
     * Players need privatecreative.admin or operator status, while the console may always reload.
     * It saves everything, rereads the config and timings, then resets caches, invitations,
     * cooldowns and auto-kill flags; any exception stops the remaining steps and is reported.
     */
    private boolean handleReloadCommand(CommandSender sender) {
        // Berechtigungsprüfung für Spieler
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (!p.hasPermission("privatecreative.admin") && !p.isOp()) {
                sender.sendMessage("§cYou don't have permission to use this command.");
                return true;
            }
        }

        sender.sendMessage("§eReloading PrivateCreative configuration...");

        String senderName = sender instanceof Player ? ((Player) sender).getName() : "Console";

        try {
            // Must run before the cache is cleared below, otherwise cached survival data would be
            // lost.
            saveAllPlayerData();
            reloadConfig();

            // The same seconds-to-milliseconds conversion as in onEnable, so changed values take
            // effect immediately.
            TPA_COOLDOWN = getConfig().getInt("teleport.cooldown", 10) * 1000;
            TPA_TIMEOUT = getConfig().getInt("teleport.timeout", 30);

            // Emptied only after saveAllPlayerData has written every cached entry to disk.
            playerDataMap.clear();

            // Both sides of each pending invitation are told. After the clear, the scheduled
            // expiry tasks find no entry and do nothing.
            for (Map.Entry<UUID, UUID> entry : pendingTpRequests.entrySet()) {
                Player waiting = Bukkit.getPlayer(entry.getKey());
                Player inviter = Bukkit.getPlayer(entry.getValue());

                if (waiting != null) {
                    waiting.sendMessage("§e" + languageManager.translate(waiting.getUniqueId(), "reload.tpa_cancelled"));
                }
                if (inviter != null) {
                    inviter.sendMessage("§e" + languageManager.translate(inviter.getUniqueId(), "reload.tpa_cancelled"));
                }
            }

            pendingTpRequests.clear();
            tpaCooldown.clear();
            autoKillCreative.clear();
            // Rebuilds auto-kill flags only for players online now, from their yml files.
            for (Player online : Bukkit.getOnlinePlayers()) {
                FileConfiguration playerConfig = playerDataManager.loadPlayerConfig(online.getUniqueId());
                // Players without the key get no entry, which counts as disabled.
                if (playerConfig.contains("autoKillCreative")) {
                    autoKillCreative.put(online.getUniqueId(), playerConfig.getBoolean("autoKillCreative", false));
                }
            }

            if (sender instanceof Player) {
                sender.sendMessage("§aPrivateCreative configuration successfully reloaded!");
            } else {
                getLogger().info("PrivateCreative configuration successfully reloaded!");
            }

            getLogger().info("PrivateCreative configuration reloaded by " + senderName);

        } catch (Exception e) {
            if (sender instanceof Player) {
                sender.sendMessage("§cError during configuration reload: " + e.getMessage());
            } else {
                getLogger().severe("Error during configuration reload: " + e.getMessage());
            }
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Shows the current world and game mode, whether the caller's creative world is loaded and,
     * inside their own world, its stored type and the other players present.
     */
    private boolean handleInfoCommand(Player player, UUID uuid) {
        String worldName = player.getWorld().getName();
        GameMode gameMode = player.getGameMode();

        // Bestimme Creative-Welt und Weltentyp
        boolean isCreativeWorld = worldName.equals("creative_" + uuid.toString());
        String worldType = "normal";
        // The type comes from the worldType key in the creative data file and falls back to normal
        // when the file or key is absent.
        if (isCreativeWorld) {
            File creativeDataFile = new File(creativeDataFolder, uuid.toString() + ".yml");
            if (creativeDataFile.exists()) {
                FileConfiguration creativeConfig = YamlConfiguration.loadConfiguration(creativeDataFile);
                worldType = creativeConfig.getString("worldType", "normal");
            }
        }

        // Spielerinformationen anzeigen
        player.sendMessage("§6=== PrivateCreative Info ===");
        player.sendMessage("§7Current World: §f" + worldName);
        player.sendMessage("§7Game Mode: §f" + gameMode.name().toLowerCase());
        // Reports whether the world is loaded, which can differ from whether the caller is inside
        // it.
        player.sendMessage("§7Creative World Loaded: §f" + (Bukkit.getWorld("creative_" + uuid.toString()) != null ? "§aYes" : "§cNo"));

        if (isCreativeWorld) {
            player.sendMessage("§7World Type: §f" + worldType);
            List<String> guests = new ArrayList<>();
            for (Player online : Bukkit.getOnlinePlayers()) {
                // Counts every online player in the same world other than the caller as a guest.
                if (!online.equals(player) && online.getWorld().getName().equals(worldName)) {
                    guests.add(online.getName());
                }
            }
            player.sendMessage("§7Guests: §f" + (guests.isEmpty() ? "None" : String.join("§7, §f", guests)));
        }

        return true;
    }

    /**
     * With no argument it shows the current code and the available codes sorted through a TreeSet.
     * Otherwise it validates the lowercased code, stores it in memory and in the player's yml
     * file, and confirms.
     */
    private boolean handleLanguageCommand(Player player, UUID uuid, String[] args) {
        if (args.length == 0) {
            player.sendMessage("§7Current language: §f" + languageManager.getLanguage(uuid));
            player.sendMessage("§7Available languages: §f" + String.join(", ", new TreeSet<>(languageManager.getAvailableLanguages())));
            player.sendMessage("§7Usage: §f/pc language <code>");
            return true;
        }

        String lang = args[0].toLowerCase();
        if (!languageManager.isValidLanguage(lang)) {
            player.sendMessage("§c" + languageManager.translate(uuid, "language.invalid"));
            return true;
        }

        // Updated before the confirmation is translated, so the success message already uses the
        // new language.
        playerLanguages.put(uuid, lang);
        File configFile = new File(this.survivalDataFolder, uuid.toString() + ".yml");
        FileConfiguration config = playerDataManager.loadPlayerConfig(uuid);
        config.set("language", lang);
        try {
            // A failed write is only logged; the choice stays active in memory until the next
            // reload or restart.
            config.save(configFile);
        } catch (IOException e) {
            getLogger().warning("Failed to save language for " + player.getName() + ": " + e.getMessage());
        }

        player.sendMessage("§a" + languageManager.translate(uuid, "language.set", lang));
        return true;
    }

    /**
     * Builds a nine-slot single-row inventory with no holder, titled with the inviter's name.
     * HIDE_ATTRIBUTES hides the attribute lines in the item tooltips.
     */
    private void openTpRequestGUI(Player target, Player inviter) {
        Inventory gui = Bukkit.createInventory(null, 9, "TP Request from " + inviter.getName());

        ItemStack acceptItem = new ItemStack(Material.GREEN_WOOL);
        ItemMeta acceptMeta = acceptItem.getItemMeta();
        acceptMeta.setDisplayName("§aAccept");
        acceptMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        acceptItem.setItemMeta(acceptMeta);
        gui.setItem(3, acceptItem);

        ItemStack denyItem = new ItemStack(Material.RED_WOOL);
        ItemMeta denyMeta = denyItem.getItemMeta();
        denyMeta.setDisplayName("§cDecline");
        denyMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        denyItem.setItemMeta(denyMeta);
        gui.setItem(5, denyItem);

        target.openInventory(gui);
    }

    /**
     * For each online player, an owner inside their own world gets a creative snapshot with
     * effects, and any cached survival data is written whatever world the player is in.
     */
    private void saveAllPlayerData() {
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            UUID uuid = onlinePlayer.getUniqueId();
            if (onlinePlayer.getWorld().getName().equals("creative_" + uuid.toString())) {
                PotionEffect[] currentEffects = onlinePlayer.getActivePotionEffects().toArray(new PotionEffect[0]);
                playerDataManager.saveCreativeData(uuid, new PlayerDataManager.PlayerData(
                    onlinePlayer.getLocation(), onlinePlayer.getInventory().getContents(), onlinePlayer.getGameMode(), currentEffects
                ));
            }
            PlayerDataManager.PlayerData survivalData = playerDataMap.get(uuid);
            if (survivalData != null) {
                playerDataManager.savePlayerData(uuid, survivalData);
            }
        }
        getLogger().info("All player data saved before reload.");
    }

    /**
     * Accepts the server first by a strict pattern on the Bukkit version and then by a plain
     * substring search in the full version text.
     */
    private boolean checkVersionCompatibility() {
    String version = Bukkit.getVersion();
    String bukkitVersion = Bukkit.getBukkitVersion();

    // Prüfe auf 1.21.x Version
    if (bukkitVersion.matches("1\\.21(\\.[0-9]{1,2})?(-.*)?")) {
        getLogger().info("✅ Version compatibility: " + bukkitVersion);
        return true;
    }

    // Alternative: Suche nach "1.21" im Versionsstring
    if (version.contains("1.21")) {
        getLogger().info("✅ Version compatibility assumed (fuzzy match): " + version);
        return true;
    }

    getLogger().severe("❌ Unsupported server version detected!");
    getLogger().severe("Current version: " + bukkitVersion + " (" + version + ")");
    getLogger().severe("Supported range: 1.21.x (tested up to 1.21.10)");

    return false;
}

// Hilfsmethode für die Versions-Info
private String getServerVersionInfo() {
    // Formats the Bukkit version and a server label, testing the version text for Paper before
    // Spigot and using Bukkit when neither appears.
    return String.format("MC %s (%s)",
        Bukkit.getBukkitVersion(),
        Bukkit.getVersion().contains("Paper") ? "Paper" :
        Bukkit.getVersion().contains("Spigot") ? "Spigot" : "Bukkit"
    );
}
}
