// Stand-in for the server API (Paper/Bukkit), not the real server: game modes.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, SPECTATOR }
