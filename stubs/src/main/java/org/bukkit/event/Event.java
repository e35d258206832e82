// Stand-in for the server API (Paper/Bukkit), not the real server: an event; the server reads the cancelled flag after the handlers ran.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
