// Stand-in for the server API (Paper/Bukkit), not the real server: a player opens an inventory screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryOpenEvent extends Event {
    private final HumanEntity player;
    private final Inventory inventory;

    public InventoryOpenEvent(HumanEntity player, Inventory inventory) { this.player = player; this.inventory = inventory; }

    public HumanEntity getPlayer() { return player; }

    public Inventory getInventory() { return inventory; }
}
