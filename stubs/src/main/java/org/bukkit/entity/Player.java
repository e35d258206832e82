// Stand-in for the server API (Paper/Bukkit), not the real server: a player, who keeps and prints what it is sent
// and whose effects and item cooldowns run out as server ticks pass.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Player implements HumanEntity, CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Map<PotionEffectType, Long> effectEnds = new EnumMap<>(PotionEffectType.class);
    private final Map<Material, Long> cooldownEnds = new EnumMap<>(Material.class);
    private double maxHealth = 20, health = 20;
    private boolean allowFlight, flying;
    private Vector velocity = new Vector();
    private GameMode gameMode = GameMode.SURVIVAL;
    private String resourcePackUrl, resourcePackHash;

    /** The id is the one an offline-mode server derives from the name, so it lasts across runs. */
    public Player(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private long now() { return server.getScheduler().getCurrentTick(); }

    public UUID getUniqueId() { return uuid; }

    public String getName() { return name; }

    public Server getServer() { return server; }

    /**
     * Any permission is granted to ops and denied to others in this stub, while Bukkit resolves
     * each permission from its defaults and attachments.
     */
    public boolean hasPermission(String permission) { return op; }

    @Override public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + message);
    }

    public void sendMessage(Component message) { sendMessage(PlainTextComponentSerializer.plainText().serialize(message)); }

    /** Everything this player was sent, as plain text. */
    public List<String> getMessages() { return messages; }

    public PlayerInventory getInventory() { return inventory; }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.type(), effect);
        effectEnds.put(effect.type(), now() + effect.duration());
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); effectEnds.remove(type); }

    /** The effect while it lasts, else null. */
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effectEnds.getOrDefault(type, 0L) > now() ? effects.get(type) : null;
    }

    public void setCooldown(Material material, int ticks) { cooldownEnds.put(material, now() + ticks); }

    public int getCooldown(Material material) { return (int) Math.max(0, cooldownEnds.getOrDefault(material, 0L) - now()); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[sound to " + name + "] " + sound);
    }

    /**
     * This stub always returns the first world's point 0, 64, 0, while Bukkit returns where the
     * player stands.
     */
    public Location getLocation() { return new Location(server.getWorlds().get(0), 0, 64, 0); }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; }

    /**
     * This stub sets flying even when flight is not allowed, while Bukkit throws
     * IllegalArgumentException in that case.
     */
    public void setFlying(boolean flying) { this.flying = flying; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    public Vector getVelocity() { return new Vector().setY(velocity.getY()); }

    public void setVelocity(Vector velocity) { this.velocity = velocity; }

    public double getMaxHealth() { return maxHealth; }

    /**
     * Health above the new maximum is kept in this stub, while Bukkit lowers it to the maximum.
     */
    public void setMaxHealth(double maxHealth) { this.maxHealth = maxHealth; }

    public double getHealth() { return health; }

    /**
     * This stub does no range check, while Bukkit throws IllegalArgumentException for health below
     * 0 or above the maximum.
     */
    public void setHealth(double health) { this.health = health; }

    public void setResourcePack(String url, String hash, boolean required, Component prompt) {
        resourcePackUrl = url;
        resourcePackHash = hash;
        System.out.println("[pack to " + name + "] " + url + " sha1 " + hash + " \"" + PlainTextComponentSerializer.plainText().serialize(prompt) + "\"");
    }

    public String getResourcePackUrl() { return resourcePackUrl; }

    public String getResourcePackHash() { return resourcePackHash; }

    /** The state a console shows: health, flight, velocity, effects and cooldowns that still run. */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder(name + ": health " + health + "/" + maxHealth + ", " + gameMode
                + ", allow flight " + allowFlight + ", flying " + flying + ", velocity y " + velocity.getY() + ", effects [");
        for (PotionEffectType type : effects.keySet())
            if (getPotionEffect(type) != null)
                sb.append(" ").append(type).append(" ").append(effects.get(type).amplifier() + 1).append(" (").append(effectEnds.get(type) - now()).append(" ticks)");
        sb.append(" ], cooldowns [");
        for (Material m : cooldownEnds.keySet()) sb.append(" ").append(m).append(" ").append(getCooldown(m));
        return sb.append(" ]").toString();
    }
}
