// Stand-in for the server API (Paper/Bukkit), not the real server: a block, which drops its own item.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final Material type;
    private final Location location;

    public Block(Material type, Location location) { this.type = type; this.location = location; }

    public Material getType() { return type; }

    public Location getLocation() { return location; }

    public Collection<ItemStack> getDrops(ItemStack tool, HumanEntity entity) { return List.of(new ItemStack(type)); }
}
