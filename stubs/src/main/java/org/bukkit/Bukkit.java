// Stand-in for the server API (Paper/Bukkit), not the real server: static access to the running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    private Bukkit() {}

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
