// Stand-in for the server API (Paper/Bukkit), not the real server: a merchant's trade screen.
package org.bukkit.inventory;

public class MerchantInventory implements Inventory {
    private final Merchant merchant;

    public MerchantInventory(Merchant merchant) { this.merchant = merchant; }

    public Merchant getMerchant() { return merchant; }
}
