// Stand-in for the server API (Paper/Bukkit), not the real server: the type a keyed item value is stored as.
package org.bukkit.persistence;

public record PersistentDataType<T>(Class<T> type) {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
}
