// Stand-in for the Bukkit server (not served): an online player whose output goes to the console as [NAME] lines.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public class CraftPlayer extends CraftEntity implements Player {

    final CraftOfflinePlayer record;
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private final CraftInventoryView defaultView;
    private volatile CraftInventoryView openView;
    volatile int openCount;
    private volatile ItemStack cursor;
    private volatile boolean sneaking;
    private volatile String displayName;
    private volatile String listName;
    private volatile double health = 20;
    private volatile boolean online = true;

    CraftPlayer(CraftServer server, CraftOfflinePlayer record, Location location) {
        super(server, location, record.persistentData);
        this.record = record;
        this.displayName = record.name;
        this.listName = record.name;
        record.inventory.setOwner(this);
        this.defaultView = new CraftInventoryView(new CraftInventory(this, 5, "Crafting", InventoryType.CRAFTING), record.inventory, this);
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    // ---- identity

    @Override
    public String getName() {
        return record.name;
    }

    @Override
    public UUID getUniqueId() {
        return record.getUniqueId();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return record.hasPlayedBefore();
    }

    @Override
    public long getFirstPlayed() {
        return record.getFirstPlayed();
    }

    @Override
    public long getLastPlayed() {
        return record.getLastPlayed();
    }

    // ---- messages

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        // Each line goes to the console output with its colors stripped, while a server sends the
        // message to the player's client.
        for (String line : message.split("\n", -1)) server.print("[" + getName() + "] " + ChatColor.stripColor(line));
    }

    /**
     * Both playSound forms do nothing here, while a server sends the sound to the client.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // Recorded here without CraftBukkit's checks, which validate the message and send it only
        // on a channel the client listens to.
        server.recordPluginMessage(getName(), channel, message);
    }

    @Override
    public void sendBlockChange(Location loc, BlockData block) {
        server.print("[" + getName() + "] block change at " + CraftServer.describe(loc) + ": " + block.getMaterial());
    }

    /**
     * Empty here, while a server sends this block change to the client.
     */
    @Override
    public void sendBlockChange(Location loc, Material material, byte data) {
    }

    @Override
    public void sendSignChange(Location loc, String[] lines) {
        server.print("[" + getName() + "] sign change at " + CraftServer.describe(loc) + ": " + ChatColor.stripColor(String.join(" | ", lines)));
    }

    // ---- state

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    // ---- movement

    @Override
    public boolean teleport(Location to, TeleportCause cause) {
        if (to.getWorld() == null) throw new IllegalArgumentException("location.world");
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) return false;
        if (openView != null) closeInventory();
        moveTo(event.getTo());
        server.print("[" + getName() + "] at " + CraftServer.describe(location));
        return true;
    }

    void moveTo(Location to) {
        this.location = to.clone();
        record.location = this.location.clone();
    }

    // ---- inventories

    @Override
    public PlayerInventory getInventory() {
        return record.inventory;
    }

    @Override
    public ItemStack getItemInHand() {
        return record.inventory.getItemInMainHand();
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (!(inventory instanceof CraftInventory)) throw new IllegalArgumentException("Cannot open " + inventory);
        if (openView != null) closeInventory();
        CraftInventoryView view = new CraftInventoryView((CraftInventory) inventory, record.inventory, this);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        openCount++;
        ((CraftInventory) inventory).addViewer(this);
        server.printView(this);
        return view;
    }

    @Override
    public void closeInventory() {
        CraftInventoryView view = openView;
        if (view == null) return;
        openView = null;
        ((CraftInventory) view.getTopInventory()).removeViewer(this);
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    @Override
    public InventoryView getOpenInventory() {
        CraftInventoryView view = openView;
        return view != null ? view : defaultView;
    }

    /** The inventory view a plug-in opened, or null. */
    CraftInventoryView getCustomView() {
        return openView;
    }

    /**
     * Empty here, while a server resends the inventory contents to the client.
     */
    @Override
    public void updateInventory() {
    }

    // ---- permissions

    @Override
    public boolean isOp() {
        return record.isOp();
    }

    private Map<String, Boolean> effective() {
        Map<String, Boolean> result = new LinkedHashMap<>();
        boolean op = isOp();
        for (Permission perm : server.getPluginManager().getPermissions()) {
            if (perm.getDefault().getValue(op)) add(result, perm.getName(), true, new HashSet<>());
        }
        Map<String, Boolean> given;
        synchronized (record.permissions) {
            given = new LinkedHashMap<>(record.permissions);
        }
        for (Map.Entry<String, Boolean> e : given.entrySet()) add(result, e.getKey(), e.getValue(), new HashSet<>());
        List<PermissionAttachment> list;
        synchronized (attachments) {
            list = new ArrayList<>(attachments);
        }
        for (PermissionAttachment attachment : list) {
            for (Map.Entry<String, Boolean> e : attachment.getPermissions().entrySet()) add(result, e.getKey(), e.getValue(), new HashSet<>());
        }
        return result;
    }

    private void add(Map<String, Boolean> result, String name, boolean value, Set<String> seen) {
        String key = name.toLowerCase(Locale.ROOT);
        if (!seen.add(key)) return;
        result.put(key, value);
        Permission perm = server.getPluginManager().getPermission(key);
        if (perm == null) return;
        for (Map.Entry<String, Boolean> child : perm.getChildren().entrySet()) {
            add(result, child.getKey(), child.getValue() == value, seen);
        }
    }

    @Override
    public boolean hasPermission(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        Boolean value = effective().get(key);
        if (value != null) return value;
        Permission perm = server.getPluginManager().getPermission(key);
        return (perm != null ? perm.getDefault() : Permission.DEFAULT_PERMISSION).getValue(isOp());
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment(plugin, this);
        synchronized (attachments) {
            attachments.add(attachment);
        }
        return attachment;
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> result = new HashSet<>();
        for (Map.Entry<String, Boolean> e : effective().entrySet()) {
            // The attachment is always null here, even for a permission given through an
            // attachment, which CraftBukkit reports along with that attachment.
            result.add(new PermissionAttachmentInfo(this, e.getKey(), null, e.getValue()));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Player && ((Player) o).getUniqueId().equals(getUniqueId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getUniqueId());
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + getName() + "}";
    }
}
