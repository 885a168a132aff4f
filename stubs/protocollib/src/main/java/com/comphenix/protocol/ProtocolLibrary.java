// Stand-in for ProtocolLib's entry point: the protocol manager, which is the plug-in itself here.
package com.comphenix.protocol;

import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolLibrary {

    public static ProtocolManager getProtocolManager() {
        return JavaPlugin.getPlugin(ProtocolLib.class);
    }
}
