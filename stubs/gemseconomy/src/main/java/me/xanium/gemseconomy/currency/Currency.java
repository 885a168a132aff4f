// Stand-in for a GemsEconomy currency: its name.
package me.xanium.gemseconomy.currency;

public class Currency {

    private final String name;

    public Currency(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
