// Stand-in for the Bukkit server API (not served): something with a custom name.
package org.bukkit;

