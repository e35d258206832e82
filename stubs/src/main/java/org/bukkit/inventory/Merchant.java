// Stand-in for the server API (Paper/Bukkit), not the real server: something that trades, holding its trades.
package org.bukkit.inventory;

import java.util.List;

public class Merchant {
    private List<MerchantRecipe> recipes = List.of();

    public List<MerchantRecipe> getRecipes() { return recipes; }

    public void setRecipes(List<MerchantRecipe> recipes) { this.recipes = List.copyOf(recipes); }
}
