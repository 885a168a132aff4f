// Stand-in for the Bukkit server API (not served): receives plug-in channel messages.
package org.bukkit.plugin.messaging;

public interface PluginMessageListener {
}
