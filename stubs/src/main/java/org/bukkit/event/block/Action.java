// Stand-in for the server API (Paper/Bukkit), not the real server: what a player's click did.
package org.bukkit.event.block;

public enum Action { LEFT_CLICK_AIR, LEFT_CLICK_BLOCK, RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK, PHYSICAL }
