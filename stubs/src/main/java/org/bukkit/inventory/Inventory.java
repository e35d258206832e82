// Stand-in for the server API (Paper/Bukkit), not the real server: an inventory screen.
package org.bukkit.inventory;

public interface Inventory {}
