// Stand-in for the server API (Paper/Bukkit), not the real server: a player double-taps jump while flight is allowed.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleFlightEvent extends PlayerEvent {
    public PlayerToggleFlightEvent(Player player) { super(player); }
}
