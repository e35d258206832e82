// Stand-in for the server API (Paper/Bukkit), not the real server: the sounds that ChairSMP plays.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, ENTITY_ENDER_DRAGON_FLAP }
