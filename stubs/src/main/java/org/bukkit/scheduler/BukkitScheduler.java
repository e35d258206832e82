// Stand-in for the server API (Paper/Bukkit), not the real server: runs tasks on server ticks, which advance only when told.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(Runnable runnable, long due, long period) { this.runnable = runnable; this.due = due; this.period = period; }

        @Override public void cancel() { cancelled = true; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public long getCurrentTick() { return currentTick; }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    /** A delay below one tick runs on the next tick; a period of 0 runs once. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task t : List.copyOf(tasks)) {
                if (t.cancelled || t.due > currentTick) continue;
                t.runnable.run();
                if (t.period > 0) t.due += t.period; else t.cancelled = true;
            }
            tasks.removeIf(t -> t.cancelled);
        }
    }
}
