// Stand-in for the server API (Paper/Bukkit), not the real server: a human entity, the type that inventory events name.
package org.bukkit.entity;

public interface HumanEntity {}
