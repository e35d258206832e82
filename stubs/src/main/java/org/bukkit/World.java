// Stand-in for the server API (Paper/Bukkit), not the real server: a world that keeps and prints the items dropped in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {
    private final List<ItemStack> droppedItems = new ArrayList<>();

    public void dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item);
        System.out.println("[drop] " + item + " at " + location);
    }

    public List<ItemStack> getDroppedItems() { return droppedItems; }
}
