/*
 * Runs the chair abilities. A right-click with a chair item starts a 20-second ability for that
 * chair's type, applies its effects or special behaviour, and schedules a task that ends it. A
 * 25-second cooldown, counted from activation, blocks reuse until 5 s after expiry. activeChair
 * and timerTasks are filled and emptied together, and the flight, ore-breaking and merchant
 * handlers act only while both hold the player's entry. Two repeating tasks from startPassiveTasks
 * give effects for a chair that is merely carried and clear the shield cooldown for active
 * guardians. Death and quit go through cleanup, which cancels the timer and undoes effects.
 */
package com.example.chairsmp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class ChairListener implements Listener {

    /**
     * Used to schedule every task and to reach the shared PlayerData records.
     */
    private final ChairSMP plugin;

    // Who has their chair ability active, and under which chair type
    private final Map<UUID, String> activeChair = new HashMap<>();
    // Scheduler tasks to auto-expire the 20 s timer
    private final Map<UUID, BukkitTask> timerTasks = new HashMap<>();
    // Ability cooldown end timestamp (ms)
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    // Explorer: when the player last performed a jump (ms) — enforces 2 s gap
    private final Map<UUID, Long> explorerJumpMs = new HashMap<>();
    // Wealth: original villager trades saved while merchant screen is open
    private final Map<UUID, List<MerchantRecipe>> savedRecipes = new HashMap<>();

    private static final int  ACTIVE_SECS    = 20;
    /**
     * At 20 ticks per second this is 400 ticks. It serves both as the expiry delay and as the
     * length of every timed effect, so effects and ability end together.
     */
    private static final int  ACTIVE_TICKS   = ACTIVE_SECS * 20;
    /**
     * Measured from activation, so a player who activates at 0 s loses the ability at 20 s and may
     * reuse it at 25 s.
     */
    private static final long ABILITY_CD_MS  = 25_000L; // 25 s total cooldown
    private static final long JUMP_CD_MS     = 2_000L;  // 2 s between explorer jumps

    /**
     * Only blocks of these types earn the wealth bonus drop in onBlockBreak.
     */
    private static final Set<Material> ORES = Set.of(
            Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE,
            Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
            Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE,
            Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE,
            Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE,
            Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE,
            Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE,
            Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
            Material.NETHER_GOLD_ORE, Material.NETHER_QUARTZ_ORE,
            Material.ANCIENT_DEBRIS
    );

    public ChairListener(ChairSMP plugin) {
        this.plugin = plugin;
    }

    /**
     * Each call schedules two new repeating tasks, so it is meant to run once after the listener
     * is registered.
     */
    public void startPassiveTasks() {
        // Applies passive potion effects as long as a chair is in the inventory.
        // Duration 80 ticks + repeat every 60 ticks = no flicker.
        new BukkitRunnable() {
            @Override public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Only the single chair that findChairInInventory returns counts. A null type
                    // skips the player, and types other than explorer and guardian get no passive
                    // effect.
                    ItemStack chair = ChairCommand.findChairInInventory(p);
                    String type = ChairCommand.getChairTypeFromItem(chair);
                    if (type == null) continue;
                    switch (type) {
                        // The arguments make the effect ambient, with particles and icon hidden.
                        case "explorer" -> p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,      80, 0, true, false, false));
                        case "guardian" -> {
                            p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 80, 0, true, false, false));
                            p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,      80, 0, true, false, false));
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 60L);

        // Guardian: keep shield cooldown at 0 while ability is active
        new BukkitRunnable() {
            @Override public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    UUID u = p.getUniqueId();
                    if ("guardian".equals(activeChair.get(u)) && timerTasks.containsKey(u)) {
                        // Running every 2 ticks resets any shield cooldown, for example after an
                        // axe hit, so the shield is usable again almost at once.
                        p.setCooldown(Material.SHIELD, 0);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    // ─── RIGHT CLICK WITH CHAIR ────────────────────────────────────────────────

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // Both kinds of right-click trigger the ability, so clicking a block with a chair counts
        // too. Left clicks and physical actions are ignored.
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack item = e.getItem();
        if (!ChairCommand.isChairItem(item)) return;
        e.setCancelled(true); // prevent the item from doing anything else

        Player p = e.getPlayer();
        UUID uuid = p.getUniqueId();
        String type = ChairCommand.getChairTypeFromItem(item);
        int lvl = ChairCommand.getChairLevelFromItem(item);

        long now = System.currentTimeMillis();
        Long cdEnd = cooldowns.get(uuid);
        if (cdEnd != null && now < cdEnd) {
            // Rounds up so the message never shows 0: with 1,500 ms left, 1500/1000 + 1 = 2, and
            // with exactly 2,000 ms left it shows 3.
            long secs = (cdEnd - now) / 1000 + 1;
            p.sendMessage(Component.text("Cooldown: " + secs + "s", NamedTextColor.RED));
            return;
        }
        // A live timer task means an ability is running. Stopping here keeps a second activation
        // from overwriting the map entries and leaving the first timer untracked.
        if (timerTasks.containsKey(uuid)) {
            p.sendMessage(Component.text("Ability already active!", NamedTextColor.YELLOW));
            return;
        }

        activateAbility(p, type, lvl);
    }

    // ─── ABILITY LIFECYCLE ────────────────────────────────────────────────────

    private void activateAbility(Player p, String type, int level) {
        UUID uuid = p.getUniqueId();
        // deactivate and cleanup later read this stored type to know which effects to remove.
        activeChair.put(uuid, type);
        applyEffects(p, type, level);

        p.sendMessage(Component.text(ChairCommand.cap(type) + " ability active for " + ACTIVE_SECS + "s!", NamedTextColor.GREEN));
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.2f);

        // After ACTIVE_TICKS the task calls deactivate. It is kept in timerTasks so cleanup can
        // cancel it early.
        BukkitTask t = new BukkitRunnable() {
            @Override public void run() { deactivate(p); }
        }.runTaskLater(plugin, ACTIVE_TICKS);
        timerTasks.put(uuid, t);

        cooldowns.put(uuid, System.currentTimeMillis() + ABILITY_CD_MS);
    }

    /**
     * Removing both map entries makes every handler stop treating the player as active. Effects
     * are undone only if a type was stored.
     */
    private void deactivate(Player p) {
        UUID uuid = p.getUniqueId();
        String type = activeChair.remove(uuid);
        timerTasks.remove(uuid);
        if (type != null) removeEffects(p, type);
        p.sendMessage(Component.text("Ability expired.", NamedTextColor.GRAY));
    }

    private void applyEffects(Player p, String type, int level) {
        UUID uuid = p.getUniqueId();
        switch (type) {
            case "builder" -> {
                p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, ACTIVE_TICKS, level >= 2 ? 1 : 0, true, true));
                if (level >= 2) p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, ACTIVE_TICKS, 0, true, true));
                // Max health is counted in points, so level 1 adds 2 points (one heart) and level
                // 2 adds 4.
                addHearts(p, level >= 2 ? 4 : 2);
            }
            case "strength" -> p.addPotionEffect(
                    new PotionEffect(PotionEffectType.STRENGTH, ACTIVE_TICKS, level >= 2 ? 1 : 0, true, true));
            case "healer" -> p.addPotionEffect(
                    new PotionEffect(PotionEffectType.REGENERATION, ACTIVE_TICKS, level >= 2 ? 1 : 0, true, true));
            case "explorer" -> {
                // A last-jump time of 0 makes now - 0 far larger than JUMP_CD_MS, so the first
                // jump is allowed at once.
                explorerJumpMs.put(uuid, 0L);
                p.setAllowFlight(true); // onToggleFlight fires when the double-jump key is pressed
                p.sendMessage(Component.text("Double-jump unlocked for " + ACTIVE_SECS + "s!" +
                        " (" + (JUMP_CD_MS / 1000) + "s cooldown between jumps)", NamedTextColor.AQUA));
            }
            case "wealth" -> {
                p.addPotionEffect(new PotionEffect(PotionEffectType.LUCK, ACTIVE_TICKS, 0, true, true));
                if (level >= 2) p.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, ACTIVE_TICKS, 0, true, true));
            }
            case "guardian" -> {
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS,   ACTIVE_TICKS, 0, true, true));
                p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, ACTIVE_TICKS, 0, true, false, false));
                p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,      ACTIVE_TICKS, 0, true, false, false));
            }
        }
    }

    /**
     * Effects are removed by type, so a matching effect from another source goes too. An example
     * is the passive Speed of a carried chair, which the passive task adds back within 60 ticks.
     * Guardian's Resistance and Speed are left to run out after ACTIVE_TICKS.
     */
    private void removeEffects(Player p, String type) {
        UUID uuid = p.getUniqueId();
        switch (type) {
            case "builder" -> {
                p.removePotionEffect(PotionEffectType.HASTE);
                p.removePotionEffect(PotionEffectType.SPEED);
                removeHearts(p);
            }
            case "strength"  -> p.removePotionEffect(PotionEffectType.STRENGTH);
            case "healer"    -> p.removePotionEffect(PotionEffectType.REGENERATION);
            case "explorer"  -> {
                explorerJumpMs.remove(uuid);
                // Creative and spectator players keep their own flight. Only other game modes lose
                // it here.
                if (p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
                    p.setAllowFlight(false);
                    p.setFlying(false);
                }
            }
            case "wealth"    -> {
                p.removePotionEffect(PotionEffectType.LUCK);
                p.removePotionEffect(PotionEffectType.SATURATION);
            }
            case "guardian"  -> p.removePotionEffect(PotionEffectType.SLOWNESS);
        }
    }

    /**
     * Records the bonus in PlayerData so removeHearts can subtract that amount later. Example: 20
     * + 4 = 24, with the maximum capped at 40 points.
     */
    private void addHearts(Player p, int extra) {
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        d.extraHearts = extra;
        p.setMaxHealth(Math.min(40, p.getMaxHealth() + extra));
    }

    /**
     * Example: 24 - 4 = 20, and a player at 23 health drops to 20. The floor of 2 keeps max health
     * positive, and zeroing extraHearts makes a repeat call subtract nothing.
     */
    private void removeHearts(Player p) {
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        if (d.extraHearts > 0) {
            p.setMaxHealth(Math.max(2, p.getMaxHealth() - d.extraHearts));
            if (p.getHealth() > p.getMaxHealth()) p.setHealth(p.getMaxHealth());
            d.extraHearts = 0;
        }
    }

    // ─── EXPLORER — double-jump with cooldown ─────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH)
    public void onToggleFlight(PlayerToggleFlightEvent e) {
        // With flight allowed, a double-tap of jump outside creative fires this event. Cancelling
        // it stops real flight and turns the press into an upward launch.
        Player p = e.getPlayer();
        UUID uuid = p.getUniqueId();

        // Only acts during an active explorer ability
        if (!"explorer".equals(activeChair.get(uuid))) return;
        if (!timerTasks.containsKey(uuid)) return;
        // Don't interfere with creative/spectator real flight
        if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) return;

        e.setCancelled(true);

        long now = System.currentTimeMillis();
        long lastJmp = explorerJumpMs.getOrDefault(uuid, 0L);
        long elapsed = now - lastJmp;

        // Example: with 500 ms elapsed the message shows (2000 - 500 + 999) / 1000 = 2 s. Flight
        // is allowed again so a later press still reaches this handler.
        if (elapsed < JUMP_CD_MS) {
            // Still cooling down — show countdown
            long remaining = (JUMP_CD_MS - elapsed + 999) / 1000; // ceiling seconds
            p.sendMessage(Component.text("Jump cooldown: " + remaining + "s", NamedTextColor.YELLOW));
            p.setAllowFlight(true);
            return;
        }

        // Launch the player upward
        p.setVelocity(p.getVelocity().setY(0.9));
        p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 0.5f, 1.5f);
        // The 2 s gap is counted from the last successful launch. Refused presses do not reset it.
        explorerJumpMs.put(uuid, now);

        // Re-enable flight on the next tick so the next double-jump press can fire another toggle event.
        new BukkitRunnable() {
            @Override public void run() {
                // The state is checked again because the ability may have ended before this tick
                // runs.
                if ("explorer".equals(activeChair.get(uuid)) && timerTasks.containsKey(uuid)) {
                    p.setAllowFlight(true);
                }
            }
        }.runTaskLater(plugin, 1L);
    }

    // ─── WEALTH — BONUS ORE DROPS ─────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        // MONITOR with ignoreCancelled runs after other listeners and skips cancelled breaks, so
        // the bonus only follows breaks that actually happen.
        Player p = e.getPlayer();
        UUID uuid = p.getUniqueId();
        if (!"wealth".equals(activeChair.get(uuid))) return;
        if (!timerTasks.containsKey(uuid)) return;

        Block block = e.getBlock();
        if (!ORES.contains(block.getType())) return;

        // The block's drops for the held tool are dropped a second time as a bonus.
        Collection<ItemStack> bonus = block.getDrops(p.getInventory().getItemInMainHand(), p);
        // The centre of the block, so bonus items appear where normal drops do.
        Location loc = block.getLocation().add(0.5, 0.5, 0.5);

        // Drop the bonus 2 ticks later
        new BukkitRunnable() {
            @Override public void run() {
                // The drops were read before the break changed the block. Each is cloned when
                // spawned, and null or air entries are skipped.
                for (ItemStack drop : bonus) {
                    if (drop != null && drop.getType() != Material.AIR)
                        loc.getWorld().dropItemNaturally(loc, drop.clone());
                }
            }
        }.runTaskLater(plugin, 2L);
    }

    // ─── WEALTH — VILLAGER TRADE DISCOUNT ─────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;
        if (!(e.getInventory() instanceof MerchantInventory mi)) return;
        UUID uuid = p.getUniqueId();
        if (!"wealth".equals(activeChair.get(uuid))) return;
        if (!timerTasks.containsKey(uuid)) return;

        Merchant merchant = mi.getMerchant();
        // Only villagers get the discount. Other merchant types are left unchanged.
        if (!(merchant instanceof Villager v)) return;

        List<MerchantRecipe> originals = merchant.getRecipes();
        // A copy is stored under the villager's UUID, not the player's, so onInventoryClose can
        // find it from the merchant alone.
        savedRecipes.put(v.getUniqueId(), new ArrayList<>(originals));

        List<MerchantRecipe> discounted = new ArrayList<>();
        for (MerchantRecipe r : originals) {
            // Each trade is rebuilt with the same result, uses, max uses, experience and price
            // multiplier. Only the ingredient amounts change.
            MerchantRecipe cheap = new MerchantRecipe(
                    r.getResult(), r.getUses(), r.getMaxUses(),
                    r.hasExperienceReward(), r.getVillagerExperience(), r.getPriceMultiplier());
            for (ItemStack ing : r.getIngredients()) {
                if (ing != null && ing.getType() != Material.AIR) {
                    ItemStack half = ing.clone();
                    // Integer halving with a floor of 1: 15 becomes 7, 3 becomes 1, and 1 stays 1.
                    half.setAmount(Math.max(1, ing.getAmount() / 2));
                    cheap.addIngredient(half);
                } else {
                    // Empty slots are kept as AIR so each ingredient stays in the same position.
                    cheap.addIngredient(new ItemStack(Material.AIR));
                }
            }
            discounted.add(cheap);
        }
        merchant.setRecipes(discounted);
        p.sendMessage(Component.text("Wealth: villager prices halved!", NamedTextColor.GOLD));
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getInventory() instanceof MerchantInventory mi)) return;
        Merchant merchant = mi.getMerchant();
        if (!(merchant instanceof Villager v)) return;
        // Restores the trades whether or not the ability is still active, keeping the uses of the
        // trades made meanwhile. remove makes sure they are restored only once.
        List<MerchantRecipe> orig = savedRecipes.remove(v.getUniqueId());
        // Uses are copied by index, which relies on the discounted list keeping the saved list's
        // order and size. A trade used 3 times during the discount comes back with 3 uses.
        if (orig != null) for (int i = 0; i < orig.size(); i++) orig.get(i).setUses(merchant.getRecipes().get(i).getUses());
        if (orig != null) merchant.setRecipes(orig);
    }

    // ─── CLEANUP ON DEATH / LEAVE ─────────────────────────────────────────────

    @EventHandler
    public void onDeath(PlayerDeathEvent e) { cleanup(e.getEntity()); }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) { cleanup(e.getPlayer()); }

    /**
     * Cancelling the pending expiry keeps deactivate from running later for a dead or departed
     * player. The cooldown entry stays, so dying does not reset it. Flight is turned off for any
     * player outside creative and spectator, even one without an explorer ability.
     */
    private void cleanup(Player p) {
        UUID uuid = p.getUniqueId();
        BukkitTask t = timerTasks.remove(uuid);
        if (t != null) t.cancel();
        String type = activeChair.remove(uuid);
        if (type != null) removeEffects(p, type);
        explorerJumpMs.remove(uuid);
        if (p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
            p.setAllowFlight(false);
            p.setFlying(false);
        }
    }
}
