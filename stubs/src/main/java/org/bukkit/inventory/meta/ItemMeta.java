// Stand-in for the server API (Paper/Bukkit), not the real server: an item's display name, custom model data and keyed data.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private Integer customModelData;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() { return displayName; }

    public void displayName(Component displayName) { this.displayName = displayName; }

    /**
     * This stub returns null when the value is unset, while Bukkit returns an int and throws when
     * none is set.
     */
    public Integer getCustomModelData() { return customModelData; }

    public void setCustomModelData(Integer customModelData) { this.customModelData = customModelData; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    @Override public String toString() {
        String name = displayName == null ? "" : "\"" + PlainTextComponentSerializer.plainText().serialize(displayName) + "\" ";
        return name + "model " + customModelData + " " + data;
    }
}
