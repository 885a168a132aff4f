/*
 * Connects the warp plugin's currency interface to the TokenManager plugin's token balances.
 * onLoad looks up the TokenManager instance inside a scheduled task and decides there whether
 * players are keyed by UUID or by name. getBalance, deposit and withdraw read the fields that task
 * sets, so they depend on it having run first. Balances combine the token record with the bank
 * providers, and deposit and withdraw report their outcome through callbacks.
 */
package com.obsavex.playerwarps.tokenmanager;

import com.obsavex.playerwarps.api.expansion.WCurrency;
import com.obsavex.playerwarps.api.player.WPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.realized.tokenmanager.TokenManagerPlugin;
import me.realized.tokenmanager.util.profile.ProfileUtil;

import org.bukkit.Bukkit;

public class TokenManagerCurrency extends WCurrency {

    /**
     * True keys TokenManager lookups by the player's UUID string; false keys them by the player's
     * name.
     */
    private boolean useUUID;
    private List<BankProvider> banks;
    private TokenManagerPlugin tokenManager;

    @Override
    public boolean isEnabled() {
        return this.expansionConfig.getBoolean("currencies.tokenmanager.enabled") && Bukkit.getServer().getPluginManager().getPlugin("TokenManager") != null;
    }

    @Override
    public String getName() {
        return "TokenManager Currency";
    }

    @Override
    public void onLoad() {
        this.plugin.getPluginScheduler().runTask(() -> {
            this.tokenManager = (TokenManagerPlugin) Bukkit.getServer().getPluginManager().getPlugin("TokenManager");
            final String onlineMode = this.tokenManager.getConfiguration().getOnlineMode();
            // "auto" follows the server's online mode, and any value other than "auto" or "true"
            // selects name keys.
            this.useUUID = onlineMode.equals("auto") ? ProfileUtil.isOnlineMode() : onlineMode.equals("true");
            this.banks = new ArrayList<>();
            this.banks.removeIf(bankProvider -> !bankProvider.isEnabled());
        });
    }

    @Override
    public String getCurrencyName() {
        return this.expansionConfig.getString("currencies.tokenmanager.name");
    }

    @Override
    public String getCurrencyPrefix(final String internalCurrency) {
        return this.expansionConfig.getString("currencies.tokenmanager.prefix");
    }

    @Override
    public void getBalance(final WPlayer wPlayer, final String currency, final Consumer<Double> balanceConsumer) {
        final String player = this.useUUID ? wPlayer.getUUID().toString() : wPlayer.getName();
        // A null key returns early, so the consumer is never called.
        if (player == null) return;
        if (balanceConsumer != null) {
            // An absent token record or a failed lookup counts as 0 tokens, and bank balances
            // are added on top.
            this.tokenManager.getDataManager().get(player, token -> balanceConsumer.accept((double) token.orElse(0L) + this.banks.stream().mapToDouble(bank -> bank.getBalance(wPlayer)).sum()), (error) -> balanceConsumer.accept(this.banks.stream().mapToDouble(bank -> bank.getBalance(wPlayer)).sum()));
        }
    }

    @Override
    public void deposit(final WPlayer wPlayer, final double amount, final String currency, final Consumer<Boolean> response) {
        final String player = this.useUUID ? wPlayer.getUUID().toString() : wPlayer.getName();
        if (player == null) return;
        // Wraps the caller's callback so the result is delivered on an async task; a null callback
        // is skipped.
        final Consumer<Boolean> asyncResponse = (result) -> {
            if (response == null) return;
            this.plugin.getPluginScheduler().runTaskAsync(task -> response.accept(result));
        };
        // The cast drops the fraction, so depositing 2.7 adds 2 tokens, and the callback then
        // receives true whatever addTokens did.
        this.tokenManager.addTokens(player, (long) amount, true);
        asyncResponse.accept(true);
    }

    @Override
    public void withdraw(final WPlayer wPlayer, final double amount, final String currency, final Consumer<Boolean> response) {
        final String player = this.useUUID ? wPlayer.getUUID().toString() : wPlayer.getName();
        if (player == null) return;
        final Consumer<Boolean> asyncResponse = (result) -> {
            if (response == null) return;
            this.plugin.getPluginScheduler().runTaskAsync(task -> response.accept(result));
        };

        // withdraw from the first bank that holds enough to cover the amount
        for (BankProvider bank : this.banks) {
            // A bank is used only if it alone covers the whole amount: with bank balances 30 and
            // 50, a withdrawal of 60 is not split across them and falls through to tokens.
            if (bank.getBalance(wPlayer) >= amount) {
                bank.withdraw(wPlayer, amount, asyncResponse);
                return;
            }
        }

        // Reached only when no bank qualifies, and the amount is truncated as in deposit.
        this.tokenManager.removeTokens(player, (long) amount, true);
        asyncResponse.accept(true);
    }
}
