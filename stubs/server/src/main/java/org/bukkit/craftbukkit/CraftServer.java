// Stand-in for the Bukkit server (not served): the working server behind the API, driven by console lines.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.scheduler.BukkitScheduler;

public final class CraftServer implements Server {

    private static final Pattern CHAT_LINE = Pattern.compile("^([A-Za-z0-9_]{1,16}): ?(.*)$");

    private final File root;
    private final Consumer<String> sink;
    private final Logger logger;
    private final SimpleCommandMap commandMap = new SimpleCommandMap(this);
    private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final StandardMessenger messenger = new StandardMessenger();
    private final CraftScheduler scheduler = new CraftScheduler(this);
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, CraftOfflinePlayer> offlinePlayers = new LinkedHashMap<>();
    private final Map<UUID, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, String> shownViews = new HashMap<>();
    /**
     * Zero by default, so ticks follow one another with no pause, while a server spaces them 50 ms
     * apart.
     */
    private final long tickMillis = Long.getLong("server.tick-millis", 0L);
    private final long asyncTimeoutMillis = Long.getLong("server.async-timeout-seconds", 60L) * 1000L;
    private volatile Thread mainThread;
    private volatile boolean stopped;

    public CraftServer(File root, Consumer<String> sink) {
        this.root = root;
        this.sink = sink;
        this.logger = Logger.getLogger("Minecraft.StandIn." + System.identityHashCode(this));
        this.logger.setUseParentHandlers(false);
        this.logger.setLevel(Level.INFO);
        Formatter formatter = new Formatter() {
            @Override
            public String format(LogRecord record) {
                return formatMessage(record);
            }
        };
        this.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                String message = formatter.format(record);
                if (message == null) message = "null";
                for (String line : message.split("\n", -1)) print("[console] " + ChatColor.stripColor(line));
                if (record.getThrown() != null) record.getThrown().printStackTrace();
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    // ---- output

    /** Prints one output line. */
    public void print(String line) {
        sink.accept(line);
    }

    void recordPluginMessage(String target, String channel, byte[] data) {
        // The payload is shown as its text, control bytes (such as length prefixes) as spaces.
        print("[" + target + "] plugin message " + channel + " " + new String(data, StandardCharsets.UTF_8).replaceAll("[\\x00-\\x1f]+", " ").trim());
    }

    private static void error(String message) {
        System.err.println("[server] " + message);
    }

    static String describe(Location location) {
        return (location.getWorld() == null ? "null" : location.getWorld().getName()) + " " + number(location.getX()) + " "
                + number(location.getY()) + " " + number(location.getZ());
    }

    private static String number(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value)) return Long.toString((long) value);
        return BigDecimal.valueOf(value).setScale(3, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    // ---- life cycle

    public void start() {
        if (Bukkit.getServer() != null) throw new IllegalStateException("A server is already running");
        Bukkit.setServer(this);
        mainThread = Thread.currentThread();
        loadPlayers();
        // These three worlds are fixed here instead of being read from the server settings.
        createWorld("world", World.Environment.NORMAL);
        createWorld("world_nether", World.Environment.NETHER);
        createWorld("world_the_end", World.Environment.THE_END);
        File pluginsFolder = new File(root, "plugins");
        pluginsFolder.mkdirs();
        Plugin[] plugins = pluginManager.loadPlugins(pluginsFolder);
        for (Plugin plugin : plugins) {
            try {
                plugin.onLoad();
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Error occurred while loading " + plugin.getDescription().getFullName(), ex);
            }
        }
        // Every plug-in is enabled after the worlds exist, whatever load order it declares, while
        // a server can enable a plug-in before the worlds load.
        for (Plugin plugin : plugins) pluginManager.enablePlugin(plugin);
        pluginManager.callEvent(new ServerLoadEvent(ServerLoadEvent.LoadType.STARTUP));
        settle();
    }

    private void createWorld(String name, World.Environment environment) {
        worlds.put(name, new CraftWorld(this, name, environment));
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        pluginManager.disablePlugins();
        scheduler.shutdown();
        savePlayers();
    }

    /** Reads the players who have joined before, as a server knows them after a restart. */
    private void loadPlayers() {
        YamlConfiguration known = YamlConfiguration.loadConfiguration(new File(root, "players.yml"));
        for (String key : known.getKeys(false)) {
            CraftOfflinePlayer record = new CraftOfflinePlayer(this, UUID.fromString(key), known.getString(key + ".name"));
            record.firstPlayed = known.getLong(key + ".first-played", 0L);
            record.lastPlayed = known.getLong(key + ".last-played", 0L);
            offlinePlayers.put(record.getUniqueId(), record);
        }
    }

    /** Writes each player who has joined (UUID, name, first and last played) to players.yml in the run folder. */
    private void savePlayers() {
        YamlConfiguration known = new YamlConfiguration();
        synchronized (offlinePlayers) {
            for (CraftOfflinePlayer record : offlinePlayers.values()) {
                if (!record.hasPlayedBefore()) continue;
                known.set(record.getUniqueId() + ".name", record.name);
                known.set(record.getUniqueId() + ".first-played", record.firstPlayed);
                known.set(record.getUniqueId() + ".last-played", record.lastPlayed);
            }
        }
        try {
            known.save(new File(root, "players.yml"));
        } catch (IOException ex) {
            error("cannot write players.yml: " + ex);
        }
    }

    /** Runs due sync tasks and waits for async work until nothing is left for this tick. */
    public void settle() {
        long deadline = System.currentTimeMillis() + asyncTimeoutMillis;
        int rounds = 0;
        while (true) {
            boolean ran = scheduler.runDueTasks();
            if (!scheduler.asyncBusy() && !scheduler.hasDueTasks()) break;
            if (ran && ++rounds > 10000) {
                error("tasks keep scheduling themselves; leaving the rest for the next tick");
                break;
            }
            if (!ran) scheduler.awaitChange(2);
            if (System.currentTimeMillis() > deadline) {
                error("async tasks still running after " + asyncTimeoutMillis / 1000 + " s; going on");
                break;
            }
        }
        flushViews();
    }

    /** Advances the scheduler by the given number of ticks. */
    public void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            scheduler.tick();
            settle();
            if (tickMillis > 0) {
                try {
                    Thread.sleep(tickMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    // ---- inventory printing

    private String render(CraftPlayer player, CraftInventoryView view) {
        CraftInventory top = (CraftInventory) view.getTopInventory();
        StringBuilder line = new StringBuilder("[").append(player.getName()).append("] opens \"")
                .append(ChatColor.stripColor(top.getTitle())).append("\" ").append(top.getSize()).append(':');
        List<String> parts = new ArrayList<>();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) continue;
            StringBuilder part = new StringBuilder().append(slot).append('=').append(item.getType().name());
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasDisplayName()) part.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
            if (meta != null && meta.hasLore()) {
                List<String> lore = new ArrayList<>();
                for (String l : meta.getLore()) lore.add(ChatColor.stripColor(l));
                part.append(" (").append(String.join(" / ", lore)).append(')');
            }
            parts.add(part.toString());
        }
        if (!parts.isEmpty()) line.append(' ').append(String.join("; ", parts));
        return line.toString();
    }

    void printView(CraftPlayer player) {
        CraftInventoryView view = player.getCustomView();
        if (view == null) return;
        String rendered = render(player, view);
        synchronized (shownViews) {
            shownViews.put(player.getUniqueId(), player.openCount + "\n" + rendered);
        }
        print(rendered);
    }

    /** Prints the open inventories whose items changed since they were last printed. */
    void flushViews() {
        for (CraftPlayer player : onlineList()) {
            CraftInventoryView view = player.getCustomView();
            if (view == null) continue;
            String rendered = render(player, view);
            String key = player.openCount + "\n" + rendered;
            boolean changed;
            synchronized (shownViews) {
                changed = !key.equals(shownViews.get(player.getUniqueId()));
                if (changed) shownViews.put(player.getUniqueId(), key);
            }
            if (changed) print(rendered);
        }
    }

    // ---- console lines

    /** Handles one console line; returns false after stop. */
    public boolean handleLine(String raw) {
        if (stopped) return false;
        String line = raw.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        try {
            Matcher chat = CHAT_LINE.matcher(line);
            if (chat.matches()) {
                CraftPlayer player = online(chat.group(1));
                if (player != null) chat(player, chat.group(2) == null ? "" : chat.group(2));
            } else {
                String[] a = line.split("\\s+");
                switch (a[0].toLowerCase(Locale.ROOT)) {
                    case "join":
                        need(a, 2);
                        join(a[1]);
                        break;
                    case "quit": {
                        need(a, 2);
                        CraftPlayer player = online(a[1]);
                        if (player != null) quit(player);
                        break;
                    }
                    case "console":
                        need(a, 2);
                        dispatchCommand(console, line.substring(line.indexOf(' ') + 1).trim());
                        break;
                    case "op":
                        need(a, 2);
                        record(a[1]).op = true;
                        break;
                    case "perm": {
                        need(a, 3);
                        CraftOfflinePlayer record = record(a[1]);
                        synchronized (record.permissions) {
                            record.permissions.put(a[2].toLowerCase(Locale.ROOT), a.length < 4 || !a[3].equalsIgnoreCase("false"));
                        }
                        break;
                    }
                    case "tp":
                        need(a, 6);
                        move(a);
                        break;
                    case "click":
                        need(a, 3);
                        click(a);
                        break;
                    case "close": {
                        need(a, 2);
                        CraftPlayer player = online(a[1]);
                        if (player != null) player.closeInventory();
                        break;
                    }
                    case "hand":
                    case "give":
                        need(a, a[0].equalsIgnoreCase("give") ? 4 : 3);
                        give(a);
                        break;
                    case "block": {
                        need(a, 6);
                        CraftWorld world = world(a[1]);
                        Material material = material(a[5]);
                        if (world != null && material != null) {
                            world.setBlock(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), material, null, null);
                        }
                        break;
                    }
                    case "sign":
                        need(a, 5);
                        sign(line, a);
                        break;
                    case "interact":
                        need(a, 5);
                        interact(a);
                        break;
                    case "break":
                        need(a, 5);
                        breakBlock(a);
                        break;
                    case "money":
                        need(a, 3);
                        money(a[1], Double.parseDouble(a[2]));
                        break;
                    case "tab": {
                        need(a, 3);
                        CommandSender sender = a[1].equals("console") ? console : online(a[1]);
                        // The text is taken untrimmed, so "tab Steve pw set " completes the next word.
                        List<String> found = sender == null ? null : commandMap.tabComplete(sender, raw.substring(raw.indexOf(" " + a[1] + " ") + a[1].length() + 2));
                        if (sender != null) print("[" + a[1] + "] tab: " + (found == null ? "" : String.join(", ", found)));
                        break;
                    }
                    case "signedit":
                        // The player finishing the sign editor: the ProtocolLib stand-in's command, where it is installed.
                        need(a, 2);
                        dispatchCommand(console, line);
                        break;
                    case "wait":
                        need(a, 2);
                        advance(Long.parseLong(a[1]));
                        break;
                    case "stop":
                        settle();
                        stop();
                        return false;
                    default:
                        error("unknown console line: " + line);
                }
            }
        } catch (IllegalArgumentException ex) {
            error("bad console line '" + line + "': " + ex.getMessage());
        } catch (RuntimeException ex) {
            error("console line '" + line + "' failed: " + ex);
            ex.printStackTrace();
        }
        settle();
        return true;
    }

    private static void need(String[] a, int count) {
        if (a.length < count) throw new IllegalArgumentException("needs " + (count - 1) + " arguments");
    }

    private CraftPlayer online(String name) {
        CraftPlayer player = (CraftPlayer) getPlayerExact(name);
        if (player == null) error(name + " is not online");
        return player;
    }

    private CraftWorld world(String name) {
        CraftWorld world = worlds.get(name);
        if (world == null) error("no world " + name);
        return world;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) error("no material " + name);
        return material;
    }

    private CraftOfflinePlayer record(String name) {
        CraftPlayer player = (CraftPlayer) getPlayerExact(name);
        if (player != null) return player.record;
        return (CraftOfflinePlayer) getOfflinePlayer(name);
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    void join(String name) {
        if (getPlayerExact(name) != null) {
            error(name + " is already online");
            return;
        }
        UUID uuid = offlineUuid(name);
        CraftOfflinePlayer record;
        synchronized (offlinePlayers) {
            record = offlinePlayers.computeIfAbsent(uuid, id -> new CraftOfflinePlayer(this, id, name));
        }
        record.name = name;
        long now = System.currentTimeMillis();
        if (record.firstPlayed == 0) record.firstPlayed = now;
        record.lastPlayed = now;
        Location spawn = worlds.get("world").getSpawnLocation();
        record.location = spawn.clone();
        CraftPlayer player = new CraftPlayer(this, record, spawn);
        synchronized (players) {
            players.put(uuid, player);
        }
        // Only the join event is fired here, with no login events before it, and its join message
        // is not broadcast as a server would do.
        pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
    }

    void quit(CraftPlayer player) {
        if (!player.isOnline()) return;
        player.closeInventory();
        // The quit message set on the event is not broadcast here.
        pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        synchronized (players) {
            players.remove(player.getUniqueId());
        }
        synchronized (shownViews) {
            shownViews.remove(player.getUniqueId());
        }
        player.setOnline(false);
        player.record.lastPlayed = System.currentTimeMillis();
        savePlayers();
    }

    void chat(CraftPlayer player, String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message, new HashSet<>(onlineList()));
            pluginManager.callEvent(event);
            if (event.isCancelled()) return;
            // The command is not logged to the console, as a server logs a command that a player
            // issues.
            dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
            return;
        }
        scheduler.runAsyncJob(() -> {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new HashSet<>(onlineList()));
            pluginManager.callEvent(event);
            if (event.isCancelled()) return;
            String formatted = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
            // The formatted message goes only to the recipients, while a server also writes it to
            // the console.
            for (Player recipient : event.getRecipients()) recipient.sendMessage(formatted);
        });
    }

    private void move(String[] a) {
        CraftPlayer player = online(a[1]);
        CraftWorld world = world(a[2]);
        if (player == null || world == null) return;
        Location from = player.getLocation();
        Location to = new Location(world, Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]), from.getYaw(), from.getPitch());
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && event.getTo() != null) player.moveTo(event.getTo());
    }

    private void click(String[] a) {
        CraftPlayer player = online(a[1]);
        if (player == null) return;
        CraftInventoryView view = player.getCustomView();
        if (view == null) {
            error(a[1] + " has no inventory open");
            return;
        }
        int slot = Integer.parseInt(a[2]);
        ClickType click = a.length > 3 ? ClickType.valueOf(a[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        InventoryType.SlotType slotType;
        if (slot < 0) slotType = InventoryType.SlotType.OUTSIDE;
        else if (slot >= view.getTopInventory().getSize() && view.convertSlot(slot) < 9) slotType = InventoryType.SlotType.QUICKBAR;
        else slotType = InventoryType.SlotType.CONTAINER;
        if (slot < 0) slot = org.bukkit.inventory.InventoryView.OUTSIDE;
        ItemStack current = slot < 0 ? null : view.getItem(slot);
        InventoryAction action;
        if (click.isShiftClick()) action = InventoryAction.MOVE_TO_OTHER_INVENTORY;
        else if (click == ClickType.MIDDLE) action = InventoryAction.CLONE_STACK;
        else if (current == null) action = InventoryAction.NOTHING;
        else action = click.isRightClick() ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        // Only the event is fired: no item moves, whether or not the event is cancelled, while a
        // server carries out the click.
        pluginManager.callEvent(new InventoryClickEvent(view, slotType, slot, click, action));
    }

    private void give(String[] a) {
        CraftPlayer player = online(a[1]);
        Material material = material(a[2]);
        if (player == null || material == null) return;
        int amount = a.length > 3 ? Integer.parseInt(a[3]) : 1;
        if (a[0].equalsIgnoreCase("hand")) {
            player.getInventory().setItemInMainHand(new ItemStack(material, amount));
        } else {
            player.getInventory().addItem(new ItemStack(material, amount));
        }
    }

    private Block blockOf(CraftPlayer player, String[] a) {
        return player.getWorld().getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
    }

    private void sign(String line, String[] a) {
        CraftPlayer player = online(a[1]);
        if (player == null) return;
        Block block = blockOf(player, a);
        String text = "";
        Matcher m = Pattern.compile("^\\S+\\s+\\S+\\s+\\S+\\s+\\S+\\s+\\S+\\s?(.*)$").matcher(line);
        if (m.matches()) text = m.group(1);
        String[] lines = new String[] {"", "", "", ""};
        String[] typed = text.split("\\|", -1);
        for (int i = 0; i < Math.min(4, typed.length); i++) lines[i] = typed[i];
        Material before = block.getType();
        org.bukkit.block.data.BlockData beforeData = block.getBlockData();
        if (!CraftWorld.isSign(before)) {
            block.setType(Material.OAK_SIGN);
            BlockPlaceEvent place = new BlockPlaceEvent(block, block.getRelative(BlockFace.DOWN), new ItemStack(Material.OAK_SIGN), player, true);
            pluginManager.callEvent(place);
            if (place.isCancelled() || !place.canBuild()) {
                block.setBlockData(beforeData);
                return;
            }
        }
        SignChangeEvent event = new SignChangeEvent(block, player, lines);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        CraftWorld world = (CraftWorld) block.getWorld();
        world.setLines(block.getX(), block.getY(), block.getZ(), event.getLines());
    }

    private void interact(String[] a) {
        CraftPlayer player = online(a[1]);
        if (player == null) return;
        Block block = blockOf(player, a);
        boolean left = false;
        boolean sneak = false;
        for (int i = 5; i < a.length; i++) {
            if (a[i].equalsIgnoreCase("left")) left = true;
            else if (a[i].equalsIgnoreCase("sneak")) sneak = true;
        }
        player.setSneaking(sneak);
        ItemStack hand = player.getInventory().getItemInMainHand();
        PlayerInteractEvent event = new PlayerInteractEvent(player, left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
                hand.getType().isAir() ? null : hand, block, BlockFace.UP);
        pluginManager.callEvent(event);
        // A bed used outside the overworld explodes, as in the game.
        if (!event.isCancelled() && block.getType().name().endsWith("_BED") && block.getWorld().getEnvironment() != World.Environment.NORMAL) {
            List<Block> blocks = new ArrayList<>();
            // The blown blocks are a fixed cube of five blocks on each side around the bed, and
            // they vanish with no drops or harm to entities, unlike the game's explosion.
            for (int x = -2; x <= 2; x++) for (int y = -2; y <= 2; y++) for (int z = -2; z <= 2; z++) {
                Block near = block.getRelative(x, y, z);
                if (!near.isEmpty()) blocks.add(near);
            }
            org.bukkit.event.block.BlockExplodeEvent explode = new org.bukkit.event.block.BlockExplodeEvent(block, blocks, 1F);
            pluginManager.callEvent(explode);
            if (!explode.isCancelled()) for (Block blown : explode.blockList()) blown.setType(Material.AIR);
        }
    }

    private void breakBlock(String[] a) {
        CraftPlayer player = online(a[1]);
        if (player == null) return;
        Block block = blockOf(player, a);
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        // The broken block is removed without dropping an item, whatever the event's drop setting
        // is.
        block.setType(Material.AIR);
        // A standing sign loses its support and drops, unless physics is cancelled.
        Block above = block.getRelative(BlockFace.UP);
        if (!CraftWorld.isSign(above.getType()) || above.getType().name().endsWith("_WALL_SIGN")) return;
        org.bukkit.event.block.BlockPhysicsEvent physics = new org.bukkit.event.block.BlockPhysicsEvent(above, above.getBlockData(), block);
        pluginManager.callEvent(physics);
        if (physics.isCancelled()) return;
        above.getWorld().dropItemNaturally(above.getLocation(), new ItemStack(above.getType()));
        above.setType(Material.AIR);
    }

    /** Sets a balance through the setBalance of the registered economy service (the Vault stand-in), found by class name. */
    private void money(String name, double amount) {
        OfflinePlayer player = getPlayerExact(name) != null ? getPlayerExact(name) : getOfflinePlayer(name);
        List<RegisteredServiceProvider<?>> registrations = servicesManager.getRegistrations("net.milkbowl.vault.economy.Economy");
        if (registrations.isEmpty()) {
            error("no economy service is registered");
            return;
        }
        Object provider = registrations.get(0).getProvider();
        try {
            provider.getClass().getMethod("setBalance", OfflinePlayer.class, double.class).invoke(provider, player, amount);
        } catch (ReflectiveOperationException ex) {
            error("could not set the balance of " + name + ": " + ex);
        }
    }

    // ---- Server

    /** Called by plug-ins that resend the command tree to clients; nothing to send here. */
    public void syncCommands() {
    }

    private List<CraftPlayer> onlineList() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // Each call returns a new snapshot list, while CraftBukkit returns an unmodifiable view
        // that follows players as they join and leave.
        return onlineList();
    }

    @Override
    public Player getPlayer(UUID id) {
        synchronized (players) {
            return players.get(id);
        }
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player player : onlineList()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int d = player.getName().length() - lower.length();
                if (d < delta) {
                    found = player;
                    delta = d;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : onlineList()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        if (online != null) return online;
        synchronized (offlinePlayers) {
            return offlinePlayers.computeIfAbsent(id, key -> new CraftOfflinePlayer(this, key, null));
        }
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) return online;
        synchronized (offlinePlayers) {
            for (CraftOfflinePlayer record : offlinePlayers.values()) {
                if (record.name != null && record.name.equalsIgnoreCase(name)) return record;
            }
            return offlinePlayers.computeIfAbsent(offlineUuid(name), key -> new CraftOfflinePlayer(this, key, name));
        }
    }

    @Override
    public World getWorld(String name) {
        for (CraftWorld world : worlds.values()) if (world.getName().equalsIgnoreCase(name)) return world;
        return null;
    }

    @Override
    public World getWorld(UUID id) {
        for (CraftWorld world : worlds.values()) if (world.getUID().equals(id)) return world;
        return null;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) return true;
        } catch (CommandException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex.getCause() != null ? ex.getCause() : ex);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        // This reply is shorter than CraftBukkit's unknown-command text, which also points the
        // sender to /help.
        sender.sendMessage("Unknown command.");
        return false;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0 || size < 9 || size > 54) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new CraftInventory(owner, size, title == null ? InventoryType.CHEST.getDefaultTitle() : title, InventoryType.CHEST);
    }

    @Override
    public int broadcastMessage(String message) {
        // Every online player gets the message here, with no permission check and no
        // BroadcastMessageEvent, while CraftBukkit sends it through the user broadcast permission
        // and fires that event.
        int count = 0;
        for (Player player : onlineList()) {
            player.sendMessage(message);
            count++;
        }
        console.sendMessage(message);
        return count + 1;
    }

    @Override
    public int broadcast(String message, String permission) {
        // No BroadcastMessageEvent is fired, and the console always gets the message and is always
        // counted in the result.
        int count = 0;
        for (Player player : onlineList()) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
                count++;
            }
        }
        console.sendMessage(message);
        return count + 1;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public boolean getOnlineMode() {
        // Always false here, while CraftBukkit reads online mode from the server settings.
        return false;
    }

    @Override
    public String toString() {
        return "CraftServer{root=" + root + ", plugins=" + Arrays.toString(pluginManager.getPlugins()) + "}";
    }
}
