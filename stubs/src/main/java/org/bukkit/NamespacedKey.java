// Stand-in for the server API (Paper/Bukkit), not the real server: a namespaced key for item data.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    @Override public String toString() { return namespace + ":" + key; }
}
