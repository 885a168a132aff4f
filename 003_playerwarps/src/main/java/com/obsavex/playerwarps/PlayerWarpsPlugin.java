/*
 * Starts and stops the plug-in. On enable it stores itself as the static instance and loads the
 * configuration. The load callback then builds the warp manager, closes it, backs up and converts
 * the database, and creates the tables. The manager is stored only through registerApi, and
 * getDatabase and onDisable read that field, so both see null until registerApi runs. On disable
 * the manager's database, expansions and connection are closed before listeners and scheduled
 * tasks are dropped.
 */
package com.obsavex.playerwarps;

import com.obsavex.playerwarps.context.PluginContext;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.database.SqlConnectionProvider;
import com.obsavex.playerwarps.database.SqlDatabase;
import com.obsavex.playerwarps.utils.ConfigUtils;
import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in object: loads the files, creates the warp manager and closes it again on stop.
 */
public abstract class PlayerWarpsPlugin extends JavaPlugin implements PluginContext {

    private static PlayerWarpsPlugin instance;
    private PlayerWarpsImpl api;

    public static PlayerWarpsPlugin getInstance() {
        return instance;
    }

    public void registerApi(PlayerWarpsImpl api) {
        this.api = api;
    }

    public SqlConnectionProvider getDatabase() {
        return this.api;
    }

    /**
     * Each call builds a new scheduler bound to this plug-in, so callers need not keep one.
     */
    public PluginScheduler getPluginScheduler() {
        return new PluginScheduler(this);
    }

    @Override
    public void onEnable() {
        instance = this;
        new ConfigUtils(this).load(true, () -> {
            PlayerWarpsImpl impl = new PlayerWarpsImpl(this);
            impl.shutdown();
            // The backup copies the database file that shutdown() opened (and made on a first start).
            impl.backupDatabase();
            SqlDatabase converter = new SqlDatabase(this, impl);
            converter.updateDatabaseFormat();
            converter.convertDatabase();
            impl.initTables();
        });
    }

    @Override
    public void onDisable() {
        // Both checks are needed: api stays null until registerApi runs, and getDatabase may
        // itself be null.
        if (this.api != null) {
            if (this.api.getDatabase() != null) this.api.getDatabase().removeServer();
            this.api.getExpansionRegistry().shutdownExpansions();
            this.api.closeConnection(null);
        }
        HandlerList.unregisterAll(this);
        Bukkit.getScheduler().cancelTasks(this);
    }
}
