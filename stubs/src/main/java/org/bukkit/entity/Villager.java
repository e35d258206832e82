// Stand-in for the server API (Paper/Bukkit), not the real server: a villager, a merchant with an id.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.Merchant;

public class Villager extends Merchant {
    private final UUID uuid = UUID.randomUUID();

    public UUID getUniqueId() { return uuid; }
}
