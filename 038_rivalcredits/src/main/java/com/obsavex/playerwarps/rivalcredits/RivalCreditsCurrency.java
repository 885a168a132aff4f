/*
 * Provides a player-warps currency backed by RivalCredits credits plus a list of bank providers.
 * onLoad must run before getBalance or withdraw, since it creates the bank list they read.
 * Deposits always go to credits, while withdrawals try the banks first. Result callbacks are
 * passed to the plugin scheduler as async tasks.
 */
package com.obsavex.playerwarps.rivalcredits;

import com.obsavex.playerwarps.api.expansion.WCurrency;
import com.obsavex.playerwarps.api.player.WPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.rivaldev.credits.CreditAPI;

import org.bukkit.Bukkit;

public class RivalCreditsCurrency extends WCurrency {

	private List<BankProvider> banks;

	@Override
	public boolean isEnabled() {
		// Both must hold: the config flag is true and the RivalCredits plugin is loaded.
		return this.expansionConfig.getBoolean("currencies.rivalcredits.enabled") && Bukkit.getServer().getPluginManager().getPlugin("RivalCredits") != null;
	}

	@Override
	public String getName() {
		return "RivalCredits Currency";
	}

	@Override
	public void onLoad() {
		this.banks = new ArrayList<>(); //intializes banks
		this.banks.removeIf(bankProvider -> !bankProvider.isEnabled()); //removes disabled banks
	}

	@Override
	public String getCurrencyName() {
		return this.expansionConfig.getString("currencies.rivalcredits.name");
	}

	@Override
	public String getCurrencyPrefix() {
		return this.expansionConfig.getString("currencies.rivalcredits.prefix");
	}

	@Override
	public void getBalance(WPlayer wPlayer, Consumer<Double> balanceConsumer) {
		if (balanceConsumer == null) {
			return;
		}
		// Credits plus every bank balance, e.g. 100 credits with banks at 20 and 5 gives 125.
		balanceConsumer.accept(
				CreditAPI.getInstance().getCredits(wPlayer.getOfflinePlayer())
				+ this.banks.stream().mapToDouble(bank -> bank.getBalance(wPlayer)).sum() //sum of all banks
		);
	}

	@Override
	public void deposit(WPlayer wPlayer, double amount, Consumer<Boolean> response) {
		/**
		 * If you are confused, depositing is adding to the players account (not bank.)
		 */
		Consumer<Boolean> asyncResponse = x -> {
			if (response == null) {
				return;
			}
			// A null response skips scheduling entirely; otherwise the result is delivered on an
			// async task.
			this.plugin.getPluginScheduler().runTaskAsync(t -> response.accept(x));
		};
		// The response is always true once addCredits returns.
		CreditAPI.getInstance().addCredits(wPlayer.getOfflinePlayer(), amount);
		asyncResponse.accept(true);
	}

	@Override
	public void withdraw(WPlayer wPlayer, double amount, Consumer<Boolean> response) {
		/**
		 * Withdrawing takes the amount from the first bank that can cover it, otherwise from the players account.
		 */
		Consumer<Boolean> asyncResponse = x -> {
			if (response == null) {
				return;
			}
			this.plugin.getPluginScheduler().runTaskAsync(t -> response.accept(x));
		};
		for (BankProvider bank : this.banks) {
			// Banks are checked in list order and one bank must cover the whole amount, e.g. banks
			// at 30 and 80 with amount 50 use the second bank.
			if (bank.getBalance(wPlayer) >= amount) {
				bank.withdraw(wPlayer, amount, asyncResponse);
				return;
			}
		}
		// When no bank covers the amount, credits are removed and true is reported.
		CreditAPI.getInstance().removeCredits(wPlayer.getOfflinePlayer(), amount);
		asyncResponse.accept(true);
	}

}
