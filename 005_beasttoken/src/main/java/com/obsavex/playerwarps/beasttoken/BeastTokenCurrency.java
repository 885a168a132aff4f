/*
 * Exposes BeastTokens tokens as a player-warps currency. onLoad fetches the tokens manager and
 * builds the bank list, so it must run before balance, deposit or withdraw calls. Balances add
 * token counts to every bank provider's balance. Deposit and withdraw callbacks are handed to the
 * plugin scheduler to run asynchronously.
 */
package com.obsavex.playerwarps.beasttoken;

import com.obsavex.playerwarps.api.expansion.WCurrency;
import com.obsavex.playerwarps.api.player.WPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.mraxetv.beasttokens.BeastTokensAPI;
import me.mraxetv.beasttokens.api.handlers.TokensManager;

import org.bukkit.Bukkit;

public class BeastTokenCurrency extends WCurrency {

    private TokensManager tokensManager;
    /**
     * Bank providers whose balances count toward the total and which withdraw may draw from; only
     * enabled ones are kept by onLoad.
     */
    private List<BankProvider> banks;

    @Override
    public boolean isEnabled() {
        // Both the config flag and a loaded plugin named "BeastToken" are required.
        return this.expansionConfig.getBoolean("currencies.beasttoken.enabled") && Bukkit.getServer().getPluginManager().getPlugin("BeastToken") != null;
    }

    @Override
    public String getName() {
        return "BeastToken Currency";
    }

    @Override
    public void onLoad() {
        this.tokensManager = BeastTokensAPI.getTokensManager();
        this.banks = new ArrayList<>();
        this.banks.removeIf(bankProvider -> !bankProvider.isEnabled());
    }

    @Override
    public String getCurrencyName() {
        return this.expansionConfig.getString("currencies.beasttoken.name");
    }

    @Override
    public String getCurrencyPrefix() {
        return this.expansionConfig.getString("currencies.beasttoken.prefix");
    }

    @Override
    public void getBalance(WPlayer wPlayer, Consumer<Double> balanceConsumer) {
        if (balanceConsumer != null) {
            // With 50 tokens and banks holding 20 and 30, the consumer receives 100.0; a null
            // consumer is skipped silently.
            balanceConsumer.accept(this.tokensManager.getTokens(wPlayer.getOfflinePlayer()) + this.banks.stream().mapToDouble(bank -> bank.getBalance(wPlayer)).sum());
        }
    }

    @Override
    public void deposit(WPlayer wPlayer, double amount, Consumer<Boolean> response) {
        // Wraps the caller's callback so it runs asynchronously and a null callback is ignored.
        Consumer<Boolean> asyncResponse = success -> {
            if (response == null) return;
            this.plugin.getPluginScheduler().runTaskAsync(task -> response.accept(success));
        };

        this.tokensManager.addTokens(wPlayer.getOfflinePlayer(), amount);
        asyncResponse.accept(true);

    }

    @Override
    public void withdraw(WPlayer wPlayer, double amount, Consumer<Boolean> response) {
        Consumer<Boolean> asyncResponse = success -> {
            if (response == null) return;
            this.plugin.getPluginScheduler().runTaskAsync(task -> response.accept(success));
        };

        // The first bank holding the full amount takes the whole withdrawal and reports through
        // its own call to asyncResponse.
        for (BankProvider bank : this.banks) {
            if (bank.getBalance(wPlayer) >= amount) {
                bank.withdraw(wPlayer, amount, asyncResponse);
                return;
            }
        }
        // Reached only when no bank covers the amount; the tokens are removed and success is
        // reported.
        this.tokensManager.removeTokens(wPlayer.getOfflinePlayer(), amount);
        asyncResponse.accept(true);
    }


}
