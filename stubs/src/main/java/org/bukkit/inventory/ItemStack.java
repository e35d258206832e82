// Stand-in for the server API (Paper/Bukkit), not the real server: a stack of items that keeps its type, amount and meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return meta != null; }

    /** A copy: changes to it count once it is handed to setItemMeta. */
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.clone(); }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override public String toString() { return amount + "x " + type + (meta == null ? "" : " " + meta); }
}
