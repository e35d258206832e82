// Stand-in for the server API (Paper/Bukkit), not the real server: registers listeners' event handlers and calls them in priority order.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public handlers register here, while Bukkit also finds non-public ones.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(listener, m, h.priority(), h.ignoreCancelled()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event) || h.ignoreCancelled() && event.isCancelled()) continue;
            // A failing handler throws here, while Bukkit logs the failure and goes on.
            try { h.method().invoke(h.listener(), event); }
            catch (ReflectiveOperationException e) { throw new IllegalStateException("Handler failed: " + h.method(), e); }
        }
        return event;
    }
}
