// Stand-in for Vault's economy transaction result.
package net.milkbowl.vault.economy;

public class EconomyResponse {

    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    /**
     * Vault's NOT_IMPLEMENTED type is missing here.
     */
    public enum ResponseType {
        SUCCESS,
        FAILURE
    }
}
