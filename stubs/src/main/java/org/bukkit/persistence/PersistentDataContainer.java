// Stand-in for the server API (Paper/Bukkit), not the real server: the keyed values stored on an item.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) { return type.type().isInstance(values.get(key)); }

    /**
     * A stored value of another type gives null here, while Bukkit throws.
     */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) { return has(key, type) ? type.type().cast(values.get(key)) : null; }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override public String toString() { return values.toString(); }
}
