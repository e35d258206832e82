// Stand-in for the server API (Paper/Bukkit), not the real server: a plug-in.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();
}
