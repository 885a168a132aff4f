// Stand-in for the Bukkit server API (not served): one entry of the /help index.
package org.bukkit.help;

public abstract class HelpTopic {
}
