// Stand-in server (stubs/), not a real Minecraft server: it loads plug-in jars from plugins/ and lets a person act
// as players from its console. It plays the host's part for PrivateCreative and no more.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Plays the server, the plug-in manager and the scheduler at once. Console lines become joins,
 * clicks, placements, commands and waits, which fire events at listeners found by reflection.
 * Waits also advance a tick counter that runs queued tasks. Players, worlds and plug-ins live in
 * in-memory lists and maps.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File container;
    private final PrintStream out;
    private final List<World> worlds = new ArrayList<>();
    /** Unloaded worlds, kept while their folder stays, as a real server keeps them on disk. */
    private final Map<String, StandInWorld> unloaded = new HashMap<>();
    /** Everyone who joined since start; a player who quits keeps place, inventory and mode for the next join. */
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private boolean stopped;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    private record EventListener(JavaPlugin plugin, Listener listener, Method method) {
    }

    private record Task(long due, Plugin plugin, Runnable runnable) implements BukkitTask {
    }

    public StandInServer(File container, PrintStream out) {
        this.container = container;
        this.out = out;
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("").getAbsoluteFile(), System.out);
        server.start();
        server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads and enables every jar in plugins/, in name order. */
    public void start() {
        File[] jars = new File(container, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                loadPlugin(jar);
            }
        }
        print("Stand-in server for Minecraft " + getBukkitVersion() + " ready in " + container + ".");
    }

    /** Reads one console line a time until "stop" or the end of input. */
    public void run(BufferedReader in) throws IOException {
        String line;
        // Time passes only through the wait line, so no tick runs by itself, unlike a real
        // server's 20 ticks a second.
        while (!stopped && (line = in.readLine()) != null) {
            print("> " + line);
            execute(line);
        }
        stop();
    }

    /** Loads a plug-in jar, or a folder laid out like one, through its plugin.yml and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            Map<String, Object> yml;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                yml = new Yaml().load(in);
            }
            PluginDescriptionFile description = new PluginDescriptionFile((String) yml.get("name"),
                    String.valueOf(yml.get("version")), (String) yml.get("main"));
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
            plugin.init(description, new File(new File(container, "plugins"), description.getName()), loader,
                    logger(description.getName()));
            ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet().forEach(
                    name -> commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, plugin) {
                    }));
            ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach(
                    (name, permission) -> permissionDefaults.put(name, String.valueOf(permission.get("default"))));
            // Each plug-in is enabled straight after it loads, in file-name order, whereas Bukkit
            // loads them all and orders them by depend and softdepend first. Command aliases,
            // usage and permission keys in plugin.yml are ignored.
            plugins.add(plugin);
            print("[INFO] Enabling " + description.getName() + " v" + description.getVersion());
            plugin.setEnabled(true);
            return plugin;
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            print("[SEVERE] Could not load " + file + ": " + e);
            return null;
        }
    }

    private Logger logger(String name) {
        Logger logger = new Logger(name, null) {
        };
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** Colour codes are left out, as a console shows them. */
    void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    /** Runs one console line; answers what went wrong instead of throwing. */
    public void execute(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "" -> { }
                case "stop" -> stop();
                case "join" -> join(w[1]);
                case "quit" -> quit(player(w[1]));
                case "op" -> {
                    player(w[1]).op = true;
                    print("Made " + w[1] + " a server operator");
                }
                case "tab" -> tab(player(w[1]), line.substring(line.indexOf('/') + 1));
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
                case "place" -> place(player(w[1]), material(w[2]), block(player(w[1]).getWorld(), w, 3));
                case "use" -> use(player(w[1]), material(w[2]), block(player(w[1]).getWorld(), w, 3));
                case "portal" -> report(new PlayerPortalEvent(player(w[1])));
                case "die" -> die(player(w[1]));
                case "respawn" -> respawn(player(w[1]));
                case "wait" -> advance(Long.parseLong(w[1]));
                case "status" -> print(player(w[1]).toString());
                case "world" -> print(getWorld(w[1]) != null ? getWorld(w[1]).toString() : w[1] + ": not loaded"
                        + (new File(container, w[1]).isDirectory() ? ", folder kept" : ", no folder"));
                case "block" -> print(block(loadedWorld(w[1]), w, 2).getType().name());
                default -> {
                    if (w.length > 1 && w[1].startsWith("/")) {
                        dispatchCommand(player(w[0]), line.trim().substring(line.trim().indexOf('/') + 1));
                    } else {
                        dispatchCommand(console, line.trim());
                    }
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            print("Incomplete or invalid line: " + line + (e.getMessage() == null ? "" : " (" + e.getMessage() + ")"));
        } catch (RuntimeException e) {
            print("[SEVERE] " + line + " failed: " + e);
            e.printStackTrace(out);
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = (StandInPlayer) getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    private World loadedWorld(String name) {
        World world = getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("world " + name + " is not loaded");
        }
        return world;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private static Block block(World world, String[] w, int from) {
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private void join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = players.computeIfAbsent(uuid, id -> new StandInPlayer(this, name, id));
        if (player.online) {
            throw new IllegalArgumentException(name + " is already online");
        }
        if (player.location == null || !worlds.contains(player.location.getWorld())) {
            player.location = worlds.get(0).getSpawnLocation();
        }
        player.online = true;
        print(name + " joined the game (uuid " + uuid + ")");
        callEvent(new PlayerJoinEvent(player));
    }

    private void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.online = false;
        player.openMenu = null;
        print(player.getName() + " left the game");
    }

    private void tab(StandInPlayer player, String typed) {
        String[] parts = typed.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        List<String> completions = command == null || command.getTabCompleter() == null || parts.length < 2 ? null
                : command.getTabCompleter().onTabComplete(player, command, parts[0].toLowerCase(Locale.ROOT),
                        Arrays.copyOfRange(parts, 1, parts.length));
        print("[" + player.getName() + "] completions: " + (completions == null ? "none" : String.join(", ", completions)));
    }

    private void click(StandInPlayer player, int slot) {
        if (player.openMenu == null) {
            throw new IllegalArgumentException(player.getName() + " has no menu open");
        }
        report(new InventoryClickEvent(player.openMenu, player, player.openMenu.getItem(slot)));
    }

    /** The block is set first and put back when the event is cancelled, as a real server does. */
    private void place(StandInPlayer player, Material type, Block block) {
        Material before = block.getType();
        block.setType(type);
        if (report(new BlockPlaceEvent(block, player))) {
            block.setType(before);
        }
    }

    private void use(StandInPlayer player, Material item, Block block) {
        boolean cancelled = report(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, new ItemStack(item), block));
        if (!cancelled && (item == Material.FLINT_AND_STEEL || item == Material.FIRE_CHARGE)
                && block.getType() == Material.OBSIDIAN) {
            // Any flint and steel or fire charge used on obsidian fires PortalCreateEvent, with no
            // check for a valid frame as a real server makes.
            report(new PortalCreateEvent(player.getWorld()));
        }
    }

    private void die(StandInPlayer player) {
        callEvent(new PlayerDeathEvent(player));
        // Items are cleared here, not dropped as on a real server.
        player.inventory.clear();
        player.effects.clear();
        print(player.getName() + " died");
    }

    private void respawn(StandInPlayer player) {
        callEvent(new PlayerRespawnEvent(player));
        // The player always goes to the main world's spawn, and no bed or respawn location is read
        // back from the event, unlike Bukkit.
        player.location = worlds.get(0).getSpawnLocation();
        print(player.getName() + " respawned at the spawn of " + worlds.get(0).getName());
    }

    /** Fires a cancellable event and prints whether it was cancelled; answers that. */
    private boolean report(Event event) {
        callEvent(event);
        boolean cancelled = ((Cancellable) event).isCancelled();
        print(event.getClass().getSimpleName() + (cancelled ? " cancelled" : " not cancelled"));
        return cancelled;
    }

    public void callEvent(Event event) {
        // Listeners run in registration order, with EventPriority and ignoreCancelled not
        // honoured, unlike Bukkit.
        for (EventListener registered : new ArrayList<>(listeners)) {
            if (registered.plugin().isEnabled() && registered.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    registered.method().invoke(registered.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    print("[SEVERE] Could not pass event " + event.getClass().getSimpleName() + " to "
                            + registered.plugin().getDescription().getName() + ": " + cause);
                    cause.printStackTrace(out);
                }
            }
        }
    }

    /** Runs the ticks one by one, with each task whose delay has run out. */
    public void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due() <= tick) {
                    tasks.remove(task);
                    if (task.plugin().isEnabled()) {
                        task.runnable().run();
                    }
                }
            }
        }
    }

    /** Disables the plug-ins while the players are still online, as a real server does on stop. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            List<JavaPlugin> reversed = new ArrayList<>(plugins);
            Collections.reverse(reversed);
            reversed.forEach(this::disablePlugin);
            print("Server stopped");
        }
    }

    /**
     * A permission missing from plugin.yml defaults to op, as in Bukkit. Only "not op" and "!op"
     * count as the negated default here, while Bukkit also accepts other spellings such as
     * "notop". Child permissions are not followed.
     */
    boolean hasPermission(String permission, boolean op) {
        switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true":
                return true;
            case "false":
                return false;
            case "not op":
            case "!op":
                return !op;
            default:
                return op;
        }
    }

    @Override
    public String getVersion() {
        return "StandIn (MC: " + System.getProperty("standin.minecraft.version", "1.21.4") + ")";
    }

    @Override
    public String getBukkitVersion() {
        return System.getProperty("standin.minecraft.version", "1.21.4") + "-R0.1-SNAPSHOT";
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(p -> p.online).collect(Collectors.toList());
    }

    /**
     * Only an exact name, in any case, matches here, while Bukkit's server also falls back to a
     * player whose name starts with the given text.
     */
    @Override
    public Player getPlayer(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    /** Makes the world's folder and loads it; an unloaded world whose folder was kept comes back as it was. */
    @Override
    public World createWorld(WorldCreator creator) {
        World loaded = getWorld(creator.name());
        if (loaded != null) {
            return loaded;
        }
        File folder = new File(container, creator.name());
        boolean kept = folder.isDirectory();
        folder.mkdirs();
        StandInWorld world = unloaded.remove(creator.name());
        if (world == null || !kept) {
            world = new StandInWorld(this, creator.name(), creator.generator());
        }
        worlds.add(world);
        print("Loaded world " + creator.name());
        return world;
    }

    /** Refuses the main world and any world a player is in. */
    @Override
    public boolean unloadWorld(World world, boolean save) {
        // No WorldUnloadEvent fires, and the save flag is ignored.
        if (world == worlds.get(0) || !world.getPlayers().isEmpty() || !worlds.remove(world)) {
            print("Could not unload world " + world.getName());
            return false;
        }
        unloaded.put(world.getName(), (StandInWorld) world);
        print("Unloaded world " + world.getName());
        return true;
    }

    @Override
    public File getWorldContainer() {
        return container;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(size, title);
    }

    /** A plug-in's command goes to its executor; give and effect give run for real, other vanilla ones are logged. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = commands.get(label);
        if (command == null) {
            return vanilla(sender, label.replaceFirst("^minecraft:", ""), args);
        }
        // The command's permission from plugin.yml is not checked. A false result sends a bare
        // usage line rather than the usage text Bukkit would send.
        if (!command.getPlugin().isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "': plugin is disabled");
        } else if (!command.getExecutor().onCommand(sender, command, label, args)) {
            sender.sendMessage("Usage: /" + label);
        }
        return true;
    }

    private boolean vanilla(CommandSender sender, String label, String[] args) {
        if (label.equals("give") || label.equals("effect") && args.length > 0 && args[0].equals("give")) {
            int at = label.equals("give") ? 0 : 1;
            StandInPlayer target = args.length > at ? (StandInPlayer) getPlayer(args[at]) : null;
            if (target == null || args.length < at + 2) {
                sender.sendMessage("No player was found, or the command is incomplete");
                return false;
            }
            if (label.equals("give")) {
                Material item = Material.matchMaterial(args[1]);
                if (item == null) {
                    sender.sendMessage("Unknown item '" + args[1] + "'");
                    return false;
                }
                int count = args.length > 2 ? Integer.parseInt(args[2]) : 1;
                // When no slot is empty the item vanishes, yet the message still says it was
                // given, while vanilla drops it at the player instead.
                target.inventory.add(new ItemStack(item, count));
                sender.sendMessage("Gave " + count + " [" + item + "] to " + target.getName());
            } else {
                PotionEffectType type = PotionEffectType.getByName(args[2]);
                if (type == null) {
                    sender.sendMessage("Unknown effect '" + args[2] + "'");
                    return false;
                }
                int seconds = args.length > 3 ? Integer.parseInt(args[3]) : 30;
                int amplifier = args.length > 4 ? Integer.parseInt(args[4]) : 0;
                target.addPotionEffect(new PotionEffect(type, seconds * 20, amplifier));
                sender.sendMessage("Applied effect " + type + " to " + target.getName());
            }
            return true;
        }
        print("[stand-in] " + sender.getName() + " ran /" + label + " " + String.join(" ", args) + " (not modelled)");
        return true;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                listeners.add(new EventListener((JavaPlugin) plugin, listener, method));
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            print("[INFO] Disabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
            ((JavaPlugin) plugin).setEnabled(false);
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        Task task = new Task(tick + Math.max(1, delay), plugin, runnable);
        tasks.add(task);
        return task;
    }
}
