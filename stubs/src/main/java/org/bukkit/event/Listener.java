// Stand-in for the server API (Paper/Bukkit), not the real server: a class whose event handlers are registered.
package org.bukkit.event;

public interface Listener {}
