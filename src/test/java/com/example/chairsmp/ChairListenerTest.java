/*
 * Fires Bukkit events through the server's plugin manager and moves its scheduler forward tick by
 * tick to test what the chair listener does. The `active` helper gives a player a chair and
 * right-clicks it. Tests then check potion effects, maximum health, flight, drops and villager
 * prices while the ability runs, at the 400th tick when it ends, and after death or quit. Passive
 * effects are checked on players who only carry a chair and never click.
 */
package com.example.chairsmp;

import static org.bukkit.event.block.Action.LEFT_CLICK_AIR;
import static org.bukkit.event.block.Action.RIGHT_CLICK_AIR;
import static org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class ChairListenerTest extends ServerTest {
    /**
     * An op who gets a chair upgraded to the given level and then right-clicks air with it in the
     * main hand, which starts its ability.
     */
    Player active(String name, String type, int level) {
        Player p = withChair(name, type, level);
        click(p, RIGHT_CLICK_AIR);
        return p;
    }

    /**
     * Advancing the scheduler is the only way tasks run here, so expiry and renewal happen only at
     * these calls.
     */
    void ticks(long n) { server.getScheduler().advance(n); }

    /**
     * Calls amplifier() on the result without a null check, so use it only where the effect is
     * expected to be present.
     */
    int amplifier(Player p, PotionEffectType type) { return p.getPotionEffect(type).amplifier(); }

    @Test void rightClickStartsTheAbilityForFourHundredTicksWithACooldown() throws InterruptedException {
        Player p = withChair("alex", "strength", 1);
        // A left click neither starts the ability nor is cancelled.
        assertFalse(click(p, LEFT_CLICK_AIR).isCancelled());
        assertNull(p.getPotionEffect(PotionEffectType.STRENGTH));

        // A right click on a block also activates, and the event is cancelled.
        assertTrue(click(p, RIGHT_CLICK_BLOCK).isCancelled());
        assertEquals("Strength ability active for 20s!", last(p));
        // 400 ticks is 20 seconds at 20 ticks per second, which matches the message.
        assertEquals(400, p.getPotionEffect(PotionEffectType.STRENGTH).duration());
        Thread.sleep(5); // a click in the very millisecond of activation counts 26 s
        assertTrue(click(p, RIGHT_CLICK_AIR).isCancelled());
        assertEquals("Cooldown: 25s", last(p));

        // Expiry happens on exactly the 400th tick: not after 399, but after one more.
        ticks(399);
        assertNotEquals("Ability expired.", last(p));
        ticks(1);
        assertEquals("Ability expired.", last(p));
        assertNull(p.getPotionEffect(PotionEffectType.STRENGTH));
    }

    @Test void effectsAndBuilderHeartsDependOnLevel() {
        Player b1 = active("b1", "builder", 1), b2 = active("b2", "builder", 2);
        assertEquals(0, amplifier(b1, PotionEffectType.HASTE));
        assertNull(b1.getPotionEffect(PotionEffectType.SPEED));
        // Level 1 builder raises maximum health from 20 to 22 and level 2 raises it to 24; for
        // haste, strength and regeneration the amplifier is the chair level minus one.
        assertEquals(22, b1.getMaxHealth());
        assertEquals(1, amplifier(b2, PotionEffectType.HASTE));
        assertNotNull(b2.getPotionEffect(PotionEffectType.SPEED));
        assertEquals(24, b2.getMaxHealth());
        assertEquals(0, amplifier(active("s1", "strength", 1), PotionEffectType.STRENGTH));
        assertEquals(1, amplifier(active("s2", "strength", 2), PotionEffectType.STRENGTH));
        assertEquals(0, amplifier(active("h1", "healer", 1), PotionEffectType.REGENERATION));
        assertEquals(1, amplifier(active("h2", "healer", 2), PotionEffectType.REGENERATION));
        Player w1 = active("w1", "wealth", 1), w2 = active("w2", "wealth", 2);
        assertNotNull(w1.getPotionEffect(PotionEffectType.LUCK));
        assertNull(w1.getPotionEffect(PotionEffectType.SATURATION));
        assertNotNull(w2.getPotionEffect(PotionEffectType.SATURATION));

        // Health is raised to 24 before the ability ends, so the check below shows it being cut
        // down to the restored maximum of 20.
        b2.setHealth(24);
        ticks(400);
        assertEquals(20, b1.getMaxHealth());
        assertEquals(20, b2.getMaxHealth());
        assertEquals(20, b2.getHealth());
    }

    @Test void passivesAreRenewedWhileAChairIsCarried() {
        Player explorer = withChair("e", "explorer", 1), guardian = withChair("g", "guardian", 1);
        Player none = server.join("n", false);
        // According to the assertions that follow, 150 ticks is enough for the passive renewal to
        // have run for carried chairs, with no click.
        ticks(150);
        assertNotNull(explorer.getPotionEffect(PotionEffectType.SPEED));
        assertNull(explorer.getPotionEffect(PotionEffectType.RESISTANCE));
        assertNotNull(guardian.getPotionEffect(PotionEffectType.RESISTANCE));
        assertNotNull(guardian.getPotionEffect(PotionEffectType.SPEED));
        // A player with no chair gets nothing from the passive renewal.
        assertNull(none.getPotionEffect(PotionEffectType.SPEED));
    }

    @Test void activeGuardianKeepsTheShieldReady() {
        Player p = active("g", "guardian", 1);
        assertNotNull(p.getPotionEffect(PotionEffectType.SLOWNESS));
        p.setCooldown(Material.SHIELD, 100);
        // While guardian is active, a 100-tick shield cooldown is cleared within 2 ticks.
        ticks(2);
        assertEquals(0, p.getCooldown(Material.SHIELD));

        ticks(400);
        p.setCooldown(Material.SHIELD, 100);
        ticks(2);
        // After the ability ends the cooldown is left alone and drops normally, from 100 to 98 in
        // 2 ticks.
        assertEquals(98, p.getCooldown(Material.SHIELD));
    }

    /**
     * A double jump shows up as a flight toggle, so jumps are simulated with this event.
     */
    PlayerToggleFlightEvent jump(Player p) { return server.getPluginManager().callEvent(new PlayerToggleFlightEvent(p)); }

    @Test void activeExplorerJumpsWithAGapBetweenJumps() {
        Player p = active("e", "explorer", 1);
        assertTrue(p.getAllowFlight());
        assertTrue(jump(p).isCancelled());
        // A jump is cancelled as flight and turned into an upward velocity of 0.9.
        assertEquals(0.9, p.getVelocity().getY());
        // Turning flight off stands for the jump having been used; one tick later the listener
        // allows flight again.
        p.setAllowFlight(false);
        ticks(1);
        assertTrue(p.getAllowFlight());
        assertTrue(jump(p).isCancelled());
        // The next jump within the gap is still cancelled, but it gives no boost and a cooldown
        // message instead.
        assertEquals("Jump cooldown: 2s", last(p));

        p.setGameMode(GameMode.CREATIVE);
        // In creative mode the toggle is left alone, so normal flight still works.
        assertFalse(jump(p).isCancelled());
    }

    @Test void activeWealthDoublesOreDropsAndHalvesTradesUntilClosed() {
        Player p = active("w", "wealth", 1);
        World world = p.getLocation().getWorld();
        server.getPluginManager().callEvent(new BlockBreakEvent(new Block(Material.STONE, p.getLocation()), p));
        server.getPluginManager().callEvent(new BlockBreakEvent(new Block(Material.DIAMOND_ORE, p.getLocation()), p));
        ticks(1);
        // Stone gives nothing extra, and no extra drop appears after the first tick.
        assertTrue(world.getDroppedItems().isEmpty());
        ticks(1);
        // After the second tick the world holds exactly one extra diamond ore; this world records
        // only dropItemNaturally calls, so the break's own drop is not listed.
        assertEquals(List.of(Material.DIAMOND_ORE), world.getDroppedItems().stream().map(ItemStack::getType).toList());

        Villager villager = villager();
        MerchantInventory screen = new MerchantInventory(villager);
        server.getPluginManager().callEvent(new InventoryOpenEvent(p, screen));
        assertEquals("Wealth: villager prices halved!", last(p));
        // Opening the trade screen halves each ingredient: 5 emeralds become 2 (rounded down) and
        // 1 stone stays 1.
        assertEquals(List.of(2, 1), amounts(villager));
        villager.getRecipes().get(0).setUses(3); // three trades made at the discount
        server.getPluginManager().callEvent(new InventoryCloseEvent(screen));
        // Closing the screen puts back the original 5 emeralds but keeps the 3 uses, so the
        // recipe's other state is kept rather than rebuilt.
        assertEquals(List.of(5, 1), amounts(villager));
        assertEquals(3, villager.getRecipes().get(0).getUses());
    }

    @Test void wealthLeavesBreaksAndTradeScreensThatAnotherPluginCancels() {
        Player p = active("w", "wealth", 1);
        server.getPluginManager().registerEvents(new Listener() {
            // Cancels at HIGH priority; the wealth effects must then leave the event alone.
            @EventHandler(priority = EventPriority.HIGH) public void onBreak(BlockBreakEvent e) { e.setCancelled(true); }
            @EventHandler(priority = EventPriority.HIGH) public void onOpen(InventoryOpenEvent e) { e.setCancelled(true); }
        }, null);
        server.getPluginManager().callEvent(new BlockBreakEvent(new Block(Material.DIAMOND_ORE, p.getLocation()), p));
        ticks(2);
        // The cancelled break gets no extra drop, even after 2 ticks.
        assertTrue(p.getLocation().getWorld().getDroppedItems().isEmpty());

        Villager villager = villager();
        server.getPluginManager().callEvent(new InventoryOpenEvent(p, new MerchantInventory(villager)));
        // The cancelled screen gets no discount.
        assertEquals(List.of(5, 1), amounts(villager));
    }

    /** A villager with one trade: 5 emeralds and 1 stone for a shield. */
    static Villager villager() {
        Villager villager = new Villager();
        // Arguments are result, uses (0), max uses (12), experience reward, villager experience
        // (5) and price multiplier.
        MerchantRecipe trade = new MerchantRecipe(new ItemStack(Material.SHIELD), 0, 12, true, 5, 0.05f);
        trade.addIngredient(new ItemStack(Material.EMERALD, 5));
        trade.addIngredient(new ItemStack(Material.STONE, 1));
        villager.setRecipes(List.of(trade));
        return villager;
    }

    /**
     * Ingredient amounts of the first trade, in the order they were added.
     */
    static List<Integer> amounts(Villager villager) {
        return villager.getRecipes().get(0).getIngredients().stream().map(ItemStack::getAmount).toList();
    }

    @Test void deathOrQuitEndsTheAbilityAtOnce() {
        Player explorer = active("e", "explorer", 1), healer = active("h", "healer", 1);
        server.getPluginManager().callEvent(new PlayerDeathEvent(explorer));
        // Death ends the explorer's ability at once and takes away flight.
        assertFalse(explorer.getAllowFlight());
        server.quit(healer);
        // Quitting removes the healer's regeneration at once.
        assertNull(healer.getPotionEffect(PotionEffectType.REGENERATION));
        ticks(400);
        // After the full 400 ticks neither player gets the expiry message, so the scheduled end
        // does not fire again for an ability that already ended.
        assertFalse(explorer.getMessages().contains("Ability expired."));
        assertFalse(healer.getMessages().contains("Ability expired."));
    }
}
