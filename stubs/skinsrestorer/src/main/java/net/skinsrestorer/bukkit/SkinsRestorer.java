// Stand-in for the SkinsRestorer plug-in: its data folder holds skins.yml, read by SkinsRestorerAPI.
package net.skinsrestorer.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class SkinsRestorer extends JavaPlugin {
}
