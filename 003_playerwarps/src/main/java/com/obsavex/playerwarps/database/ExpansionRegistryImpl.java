/*
 * Keeps the loaded expansions and the class loaders of external expansion jars. The constructor
 * registers the integration hooks that are present and supported, and creates the expansions
 * folder. It then downloads updated jars for each enabled entry of the converters, expansions and
 * addons sections, and starts an asynchronous scan of the folder's jars. initExpansion wires every
 * expansion, built in or from a jar, to the plugin, API, registry and configs, then loads and
 * lists it, skipping disabled ones and name duplicates. Lookups filter a snapshot of the list by
 * type, and shutdownExpansions unloads all expansions and closes the jar loaders.
 */
package com.obsavex.playerwarps.database;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.expansion.Expansion;
import com.obsavex.playerwarps.api.expansion.ExpansionRegistry;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.expansion.WMapAddon;
import com.obsavex.playerwarps.api.expansion.WCurrency;
import com.obsavex.playerwarps.integration.AbstractHook;
import com.obsavex.playerwarps.integration.SignInputHook;
import com.obsavex.playerwarps.integration.PlaceholderBuilder;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class ExpansionRegistryImpl extends ExpansionRegistry {

    /**
     * Synchronized because the async jar loader adds to it while other threads read;
     * streamExpansions copies it before iterating.
     */
    public final List<Expansion> expansions = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds one loader for each jar that gave at least one expansion class, kept open so those
     * classes can keep loading others; closed in shutdownExpansions.
     */
    private final List<URLClassLoader> loaders = Collections.synchronizedList(new ArrayList<>());
    private final File expansionFolder;

    public ExpansionRegistryImpl(PlayerWarpsPlugin plugin, PlayerWarpsImpl warpManager) {
        List<AbstractHook> pluginHooks = new ArrayList<>(Arrays.asList(
                new EconomyHook(),
                new PlaceholderBuilder()
        ));

        // Built on its own because constructing it may throw any Throwable; then only this hook is
        // dropped and the others still register.
        try { pluginHooks.add(new SignInputHook()); } catch (Throwable ignored) {}
        // A hook is registered only when both isPresent and isSupported return true.
        pluginHooks.removeIf(pluginHook -> !pluginHook.isPresent() || !pluginHook.isSupported());
        pluginHooks.forEach(AbstractHook::register);

        expansionFolder = new File(plugin.getDataFolder() + File.separator + "expansions");
        if (!expansionFolder.exists()) {
            expansionFolder.mkdirs();
        }

        // The downloads run synchronously, in this order and before loadJarExpansions scans the
        // folder, so jars fetched now are part of the scan.
        this.loadExpansionUpdates(ConfigUtils.getExpansionConfig().getConfigurationSection("converters"), null);
        this.loadExpansionUpdates(ConfigUtils.getExpansionConfig().getConfigurationSection("expansions"), null);
        this.loadExpansionUpdates(ConfigUtils.getExpansionConfig().getConfigurationSection("addons"), null);
        this.loadJarExpansions();
    }

    private void loadExpansionUpdates(ConfigurationSection section, String addition) {
        // A missing section means nothing to download for that kind.
        if (section == null) return;

        for (String name : section.getKeys(false)) {
            // An entry without an enabled key reads as false and is skipped.
            if (!section.getBoolean(name + ".enabled")) {
                continue;
            }

            // Without an explicit suffix, the section name minus its plural "s" is appended
            String fileName = name + (addition != null ? addition : section.getName().substring(0, section.getName().length() - 1));
            // Example: entry "land" in section "addons" gives fileName "landaddon", so
            // "landaddon.jar" is fetched from download-url plus that name and saved under the same
            // name.
            File file = new File(this.expansionFolder, fileName + ".jar");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(ConfigUtils.getExpansionConfig().getString("download-url") + fileName + ".jar").openConnection();
                connection.addRequestProperty("User-Agent", "Mozilla/4.0");
                // 5000 ms for connecting and again for reading, so each entry can hold up startup
                // for a few seconds at most per phase.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                // The timestamp match is the only update check; a missing local file reports 0, so
                // it is downloaded whenever the server reports a time.
                long fileModifiedVersion = file.lastModified();
                long webModifiedVersion = connection.getLastModified();
                if (webModifiedVersion == fileModifiedVersion) {
                    MessageSender.debug("Found same time for " + fileName + ", file modified " + fileModifiedVersion + ", url modified " + webModifiedVersion);
                    connection.disconnect();
                    continue;
                }

                MessageSender.debug("Downloading update for " + fileName);
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    connection.disconnect();
                }
                // Stamping the local file with the server's time makes the next start's comparison
                // equal, so the jar is not fetched again until the server's time changes.
                file.setLastModified(webModifiedVersion);
            } catch (Exception ex) {
                MessageSender.warn("There has been an issue while trying to download files from " + ConfigUtils.getExpansionConfig().getString("download-url") + fileName + ".jar: " + ex.getMessage() + ". Turn on debug mode in the config.yml for the stack trace.");
                // The warning is always sent; the stack trace only when debugMode is non-null.
                if (ConfigUtils.debugMode == null) continue;
                ex.printStackTrace();
            }
        }

    }

    /**
     * Each WAddon's isAuthorized returns a Runnable that sends a denial, or null when it allows.
     * Without check-all-land, the first add-on that allows discards the denials collected so far
     * and the player may set the warp. With it, every add-on is asked and any denial blocks.
     * Example: three add-ons where only the second allows gives true without check-all-land; with
     * it, the first add-on's denial runs and false is returned.
     */
    public boolean canSetWarp(Player player) {
        List<Runnable> messages = new ArrayList<>();
        List<WAddon> wAddons = this.getExpansions(WAddon.class);
        boolean allLand = ConfigUtils.getExpansionConfig().getBoolean("addons.check-all-land");
        for (WAddon addon : wAddons) {
            Runnable runnable;
            if ((runnable = addon.isAuthorized(player)) != null) {
                MessageSender.debug("Found a message: " + runnable + " for " + addon.getName());
                messages.add(runnable);
            }
            else if (!allLand) {
                messages.clear();
                break;
            }
        }

        MessageSender.debug("Messages found: " + messages.size() + ", isEmpty: " + wAddons.isEmpty());
        // With no add-ons installed, setting a warp is always allowed.
        if (messages.isEmpty() || wAddons.isEmpty()) return true;

        // check-all-land runs the first denial found; otherwise every add-on denied and the last
        // one's denial runs.
        messages.get(allLand ? 0 : messages.size() - 1).run();
        return false;
    }

    @Override
    public void unregisterExpansion(String name) {
        // Matched by exact, case-sensitive name; an unknown name does nothing. The expansion is
        // unloaded before it leaves the list.
        Expansion expansion = this.expansions.stream().filter(e -> e.getName().equals(name)).findFirst().orElse(null);
        if (expansion == null) return;
        expansion.unload();
        this.expansions.remove(expansion);
    }

    @Override
    public <T extends Expansion> List<T> getExpansions(Class<T> expansion) {
        return this.streamExpansions(expansion).collect(Collectors.toList());
    }

    @Override
    public <T extends Expansion> void executeExpansionAction(Class<T> expansion, Consumer<? super T> consumer) {
        this.streamExpansions(expansion).forEach(registeredExpansion -> {
            MessageSender.debug("Executing expansion action for: " + registeredExpansion.getName());
            consumer.accept(registeredExpansion);
        });
    }

    public <T extends Expansion> Stream<T> streamExpansions(Class<T> expansion) {
        MessageSender.debug("Looking for expansion stream " + expansion);
        // Filters a copy taken when this runs, so adds during a lazy stream are not seen;
        // isAssignableFrom lets subclasses and implementations of the requested type match, which
        // is what lets the unchecked cast hold.
        return new ArrayList<>(this.expansions).stream().filter(registeredExpansion -> {
            MessageSender.debug("Expansion stream " + registeredExpansion.getClass());
            return expansion.isAssignableFrom(registeredExpansion.getClass());
        }).map(registeredExpansion -> (T) registeredExpansion);
    }

    @Override
    public void registerExpansion(Expansion expansion) {
        // Expansions registered through the API count as integrated, so no "integrating support"
        // warning is logged for them.
        this.initExpansion(expansion, true);
    }

    public void initExpansion(Expansion expansion, boolean integrated) {
        // These fields are filled before isEnabled runs, so isEnabled can read the configs.
        expansion.plugin = PlayerWarpsImpl.getInstance().getPlugin();
        expansion.api = PlayerWarpsImpl.getInstance();
        expansion.registry = this;
        expansion.config = ConfigUtils.getConfig();
        expansion.expansionConfig = ConfigUtils.getExpansionConfig();
        expansion.integrated = integrated;
        if (!expansion.isEnabled()) {
            MessageSender.debug("Found " + expansion.getName() + " but its not enabled");
            return;
        }
        // Only expansions of this class or its subclasses are compared, by exact name; a duplicate
        // is dropped with the same debug line as a disabled one.
        if (this.streamExpansions(expansion.getClass()).anyMatch(e -> e.getName().equals(expansion.getName()))) {
            MessageSender.debug("Found " + expansion.getName() + " but its not enabled");
            return;
        }
        if (!integrated) {
            MessageSender.warn("Found " + expansion.getName() + " integrating support...");
        }

        // Loaded before it is listed, and a map add-on that loads after the warps gets them here.
        expansion.load();
        this.expansions.add(expansion);
        // The loaded flag separates add-ons arriving after the warps loaded, which must be handed
        // the existing warps themselves.
        if (expansion instanceof WMapAddon && PlayerWarpsImpl.getInstance().loaded) ((WMapAddon) expansion).addNewWarps();
        // An enabled currency takes every payment in Vault's place.
        if (expansion instanceof WCurrency) EconomyHook.economy = EconomyHook.of((WCurrency) expansion);
    }

    @Override
    public void shutdownExpansions() {
        // Expansions are unloaded before their jar loaders close, so their classes can still load
        // during unload.
        this.expansions.forEach(Expansion::unload);
        this.expansions.clear();
        this.loaders.forEach(loader -> {
            try {
                loader.close();
            } catch (Exception ignored) {
            }
        });
        this.loaders.clear();
    }

    @Override
    public Permission getVaultExpansionPermission() {
        return EconomyHook.permission;
    }

    @Override
    public Economy getVaultExpansionEconomy() {
        return EconomyHook.economy;
    }

    @Override
    public Chat getVaultExpansionChat() {
        return EconomyHook.chat;
    }

    public void loadJarExpansions() {
        // supplyAsync and whenCompleteAsync without an executor both use the common ForkJoin pool,
        // so scanning and initExpansion run off the server thread.
        CompletableFuture.supplyAsync(() -> {
            try {
                if (!expansionFolder.exists()) {
                    return new HashMap<File, List<Class<? extends Expansion>>>();
                }

                // listFiles returns null on an I/O error, handled just below as an empty result.
                File[] list = expansionFolder.listFiles((dir, name) -> name.endsWith(".jar"));
                if (list == null) return new HashMap<File, List<Class<? extends Expansion>>>();
                HashMap<File, List<Class<? extends Expansion>>> map = new HashMap<>();

                for (File file : list) {
                    // Parented to the loader of Expansion, so classes in the jar see the same API
                    // types as the plugin.
                    URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, Expansion.class.getClassLoader());
                    try (JarInputStream stream = new JarInputStream(file.toURI().toURL().openStream())
                    ) {
                        JarEntry entry;
                        while ((entry = stream.getNextJarEntry()) != null) {
                            String name = entry.getName();
                            // Directories and resources are skipped; only class entries are tried.
                            if (name == null || name.isEmpty() || !name.endsWith(".class")) {
                                continue;
                            }
                            try {
                                // Entry "a/b/Foo.class" becomes class name "a.b.Foo".
                                // NoClassDefFoundError and IllegalAccessError skip the class
                                // silently; any other Throwable prints a trace and the scan goes
                                // on.
                                Class<?> clazz = loader.loadClass(name.substring(0, name.lastIndexOf('.')).replace('/', '.'));
                                if (!Expansion.class.isAssignableFrom(clazz)) {
                                    continue;
                                }
                                map.computeIfAbsent(file, key -> new ArrayList<>()).add(clazz.asSubclass(Expansion.class));
                            } catch (NoClassDefFoundError | IllegalAccessError ignored) {
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // A jar with no expansion class has its loader closed at once; the others are
                    // kept for shutdown.
                    if (!map.containsKey(file)) loader.close();
                    else this.loaders.add(loader);
                }
                return map;
            } catch (Exception ex) {
                // Wrapping lets the future complete exceptionally, so the completion handler below
                // prints it.
                throw new CompletionException(ex);
            }
        }).whenCompleteAsync((expansionList, throwable) -> {
            if (throwable != null) {
                throwable.printStackTrace();
                return;
            }

            expansionList.forEach((file, list) -> list.forEach(clazz -> {
                try {
                    // Each class needs a no-argument constructor; a failure skips just that class
                    // and prints its trace only in debug mode.
                    Expansion expansion = clazz.getDeclaredConstructor().newInstance();
                    this.initExpansion(expansion, false);
                } catch (Throwable ex) {
                    if (ConfigUtils.debugMode == null) return;
                    ex.printStackTrace();
                }
            }));
        });
    }

}
