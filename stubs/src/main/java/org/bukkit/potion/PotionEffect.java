// Stand-in for the server API (Paper/Bukkit), not the real server: a potion effect; its duration is in ticks and its amplifier 0 is level I.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier, ambient, particles, particles);
    }
}
