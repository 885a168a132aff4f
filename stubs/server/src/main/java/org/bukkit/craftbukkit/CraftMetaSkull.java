// Stand-in for the Bukkit server (not served): the item meta of a player head.
package org.bukkit.craftbukkit;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

import com.mojang.authlib.GameProfile;

@SerializableAs("ItemMeta")
public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {

    /** Read and written by plug-ins through reflection to give the head a texture. */
    private GameProfile profile;
    private String owner;

    public CraftMetaSkull() {
    }

    public CraftMetaSkull(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaSkull) {
            this.profile = ((CraftMetaSkull) meta).profile;
            this.owner = ((CraftMetaSkull) meta).owner;
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && owner == null && profile == null;
    }

    @Override
    public String getOwner() {
        if (owner != null) return owner;
        return profile == null ? null : profile.getName();
    }

    @Override
    public boolean setOwner(String name) {
        // Any name is stored here, even one longer than 16 characters, while CraftBukkit's
        // setOwner returns false for such a name.
        this.owner = name;
        this.profile = null;
        return true;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer player) {
        if (player == null) {
            this.owner = null;
            this.profile = null;
        } else {
            this.owner = player.getName();
            this.profile = new GameProfile(player.getUniqueId(), player.getName());
        }
        return true;
    }

    @Override
    public CraftMetaSkull clone() {
        return new CraftMetaSkull(this);
    }

    @Override
    String metaType() {
        return "SKULL";
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (getOwner() != null) map.put("skull-owner", getOwner());
        if (profile != null && profile.getProperties().get((Object) "textures") != null) {
            map.put("skull-texture", profile.getProperties().get((Object) "textures").getValue());
        }
        return map;
    }

    @Override
    void readFrom(Map<String, Object> map) {
        super.readFrom(map);
        if (map.get("skull-owner") != null) owner = map.get("skull-owner").toString();
        if (map.get("skull-texture") != null) {
            profile = new GameProfile(null, owner);
            profile.getProperties().put("textures", new com.mojang.authlib.properties.Property("textures", map.get("skull-texture").toString()));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        CraftMetaSkull that = (CraftMetaSkull) o;
        return Objects.equals(owner, that.owner) && Objects.equals(texture(), that.texture());
    }

    private String texture() {
        return profile == null || profile.getProperties().get((Object) "textures") == null ? null : profile.getProperties().get((Object) "textures").getValue();
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), owner, texture());
    }

    /** Null for a head without a profile; the profile's textures stay in the profile field. */
    @Override
    public PlayerProfile getOwnerProfile() {
        // The returned profile is an empty object that carries none of the head's name, id or
        // textures, while CraftBukkit returns a profile holding them.
        return profile == null ? null : new PlayerProfile() {
        };
    }
}
