// Stand-in for the Bukkit server API (not served): something that plug-in channel messages can be sent to.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface PluginMessageRecipient {

    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
