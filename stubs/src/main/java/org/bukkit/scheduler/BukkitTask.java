// Stand-in for the server API (Paper/Bukkit), not the real server: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
