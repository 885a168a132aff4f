// Stand-in for the SkinsRestorer API: skins stored as "NAME: texture value" in plugins/SkinsRestorer/skins.yml.
package net.skinsrestorer.api;

import java.io.File;

import net.skinsrestorer.api.property.IProperty;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public class SkinsRestorerAPI {

    private static SkinsRestorerAPI api;

    private final File skins;

    private SkinsRestorerAPI(File skins) {
        this.skins = skins;
    }

    public static synchronized SkinsRestorerAPI getApi() {
        if (api == null) api = new SkinsRestorerAPI(new File(Bukkit.getPluginManager().getPlugin("SkinsRestorer").getDataFolder(), "skins.yml"));
        return api;
    }

    /**
     * The texture property stored for a name (a player name or UUID), or null when none is stored.
     */
    public IProperty getProfile(String name) {
        if (!this.skins.isFile()) return null;
        String value = YamlConfiguration.loadConfiguration(this.skins).getString(name);
        return value == null ? null : () -> value;
    }
}
