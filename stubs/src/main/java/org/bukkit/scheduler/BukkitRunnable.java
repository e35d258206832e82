// Stand-in for the server API (Paper/Bukkit), not the real server: a task that schedules itself.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return plugin.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return plugin.getServer().getScheduler().runTaskLater(plugin, this, delay);
    }
}
