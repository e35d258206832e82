// Stand-in for the server API (Paper/Bukkit), not the real server: the potion effects that ChairSMP gives.
package org.bukkit.potion;

public enum PotionEffectType { SPEED, RESISTANCE, HASTE, STRENGTH, REGENERATION, LUCK, SATURATION, SLOWNESS }
