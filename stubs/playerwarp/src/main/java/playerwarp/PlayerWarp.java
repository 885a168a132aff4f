// Stand-in for the PlayerWarp plug-in (not served by any registry): its warps stay in plugins/PlayerWarp/data.yml.
package playerwarp;

import org.bukkit.plugin.java.JavaPlugin;

public class PlayerWarp extends JavaPlugin {
}
