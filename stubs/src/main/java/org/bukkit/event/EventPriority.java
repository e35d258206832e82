// Stand-in for the server API (Paper/Bukkit), not the real server: handler order, first to last.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
