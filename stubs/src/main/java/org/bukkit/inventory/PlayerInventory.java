// Stand-in for the server API (Paper/Bukkit), not the real server: a player's 36 slots, held hotbar slot and off hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private final ItemStack offHand = new ItemStack(Material.AIR);
    private int heldSlot;

    public static boolean isEmpty(ItemStack item) { return item == null || item.getType() == Material.AIR || item.getAmount() <= 0; }

    /** Each item goes to the first empty slot; an item that finds none is lost. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items)
            for (int i = 0; i < slots.length; i++)
                if (isEmpty(slots[i])) { slots[i] = item; break; }
    }

    /** The slots' own stacks, so a change to one is a change to the inventory. */
    public ItemStack[] getContents() { return slots.clone(); }

    public ItemStack getItemInMainHand() { return isEmpty(slots[heldSlot]) ? new ItemStack(Material.AIR) : slots[heldSlot]; }

    public ItemStack getItemInOffHand() { return offHand; }

    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) { heldSlot = slot; }
}
