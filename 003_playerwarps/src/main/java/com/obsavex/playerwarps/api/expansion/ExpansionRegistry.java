package com.obsavex.playerwarps.api.expansion;

import java.util.List;
import java.util.function.Consumer;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

/**
 * Holds the loaded expansions. The Vault getters return null when Vault does not provide them.
 */
public abstract class ExpansionRegistry {

    /**
     * The loaded expansions that are instances of the type.
     */
    public abstract <T extends Expansion> List<T> getExpansions(Class<T> type);

    public List<Expansion> getExpansions() {
        return this.getExpansions(Expansion.class);
    }

    public abstract <T extends Expansion> void executeExpansionAction(Class<T> type, Consumer<? super T> action);

    public abstract void registerExpansion(Expansion expansion);

    public abstract void unregisterExpansion(String name);

    public abstract void shutdownExpansions();

    public abstract Permission getVaultExpansionPermission();

    public abstract Economy getVaultExpansionEconomy();

    public abstract Chat getVaultExpansionChat();
}
