/*
 * Implements the /chair command: onCommand sends the first argument to one handler per subcommand.
 * Each handler works on two copies of a player's chair state: the PlayerData record fetched from
 * the plugin, and a CLOCK item whose persistent data holds the chair type and level. Handlers that
 * change a chair update PlayerData, call plugin.savePlayerData, then hand out or rewrite the item
 * through buildChairItem or applyMeta. Chair Souls are separate prismarine shard items tagged with
 * SOUL_KEY; they are counted and consumed across the inventory to pay for upgrades. The static
 * item helpers are package-visible, so other classes can build and recognise the same items.
 */
package com.example.chairsmp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles /chair subcommands:
 *   get     - Get your personal chair
 *   give    - Admin: give a chair of a specific type to a player
 *   reroll  - Reroll your chair type (resets level to 1)
 *   upgrade - Upgrade your chair (costs Chair Souls deducted from inventory)
 *   info    - Show your chair's type and level
 *   souls   - Admin: get Chair Souls for testing
 */
public class ChairCommand implements CommandExecutor {

    private final ChairSMP plugin;

    /**
     * These keys are written into item persistent data, so changing the namespace or a key name
     * makes chairs and souls already handed out invisible to isChairItem and isSoulItem.
     */
    static final NamespacedKey CHAIR_TYPE_KEY  = new NamespacedKey("chairsmp", "chair_type");
    static final NamespacedKey CHAIR_LEVEL_KEY = new NamespacedKey("chairsmp", "chair_level");
    static final NamespacedKey SOUL_KEY        = new NamespacedKey("chairsmp", "chair_soul");

    /**
     * randomType picks an index uniformly from this list, and give checks its type argument
     * against it; each entry also has a CMD_MAP value.
     */
    static final List<String> VALID_TYPES = List.of(
        "builder", "strength", "healer", "explorer", "wealth", "guardian"
    );

    // Each chair type has a unique CustomModelData value on CLOCK.
    static final Map<String, Integer> CMD_MAP = new LinkedHashMap<>();
    static {
        CMD_MAP.put("builder",  1001);
        CMD_MAP.put("strength", 1002);
        CMD_MAP.put("healer",   1003);
        CMD_MAP.put("explorer", 1004);
        CMD_MAP.put("wealth",   1005);
        CMD_MAP.put("guardian", 1006);
    }

    public ChairCommand(ChairSMP plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders are refused before any subcommand is looked at.
        if (!(sender instanceof Player p)) { sender.sendMessage("Players only."); return true; }
        if (args.length == 0) { help(p); return true; }

        // Subcommand matching ignores case and unknown words fall back to help. Returning true on
        // every path keeps Bukkit from printing the plugin.yml usage text.
        switch (args[0].toLowerCase()) {
            case "get"     -> cmdGet(p);
            case "give"    -> cmdGive(p, args);
            case "reroll"  -> cmdReroll(p);
            case "upgrade" -> cmdUpgrade(p);
            case "info"    -> cmdInfo(p);
            case "souls"   -> cmdSouls(p, args);
            default        -> help(p);
        }
        return true;
    }

    // ── /chair get ───────────────────────────────────────────────
    private void cmdGet(Player p) {
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        // A null type means the player was never assigned a chair, so the type is rolled once and
        // saved. Later calls reuse it with the stored level, and each call adds a fresh item.
        if (d.chairType == null) {
            // First time — assign random type
            d.chairType = randomType();
            plugin.savePlayerData();
        }
        giveChair(p, d.chairType, d.chairLevel);
    }

    // ── /chair give <player> <type> ──────────────────────────────
    private void cmdGive(Player sender, String[] args) {
        if (!sender.hasPermission("chairsmp.admin")) {
            sender.sendMessage(Component.text("No permission.", NamedTextColor.RED)); return;
        }
        if (args.length < 3) {
            sender.sendMessage(Component.text("Usage: /chair give <player> <type>", NamedTextColor.RED)); return;
        }
        String type = args[2].toLowerCase();
        if (!VALID_TYPES.contains(type)) {
            sender.sendMessage(Component.text("Invalid type. Valid: " + VALID_TYPES, NamedTextColor.RED)); return;
        }
        // Lookup by name only finds online players, so an offline name gives null.
        Player target = sender.getServer().getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return;
        }
        PlayerData d = plugin.getPlayerData(target.getUniqueId());
        // An admin give overwrites the target's stored type and resets the level to 1, whatever
        // they had before.
        d.chairType  = type;
        d.chairLevel = 1;
        plugin.savePlayerData();
        giveChair(target, type, 1);
        sender.sendMessage(Component.text("Gave " + cap(type) + " Chair to " + target.getName(), NamedTextColor.GREEN));
    }

    // ── /chair reroll ────────────────────────────────────────────
    private void cmdReroll(Player p) {
        ItemStack chair = findChairInInventory(p);
        if (chair == null) { p.sendMessage(Component.text("No chair in inventory!", NamedTextColor.RED)); return; }

        // The new type can equal the old one because randomType draws from all six types; the
        // level drops to 1 either way.
        String newType = randomType();
        PlayerData d   = plugin.getPlayerData(p.getUniqueId());
        d.chairType    = newType;
        d.chairLevel   = 1;
        plugin.savePlayerData();

        // Update the item in place
        applyMeta(chair, newType, 1);
        p.sendMessage(Component.text("Rerolled to " + cap(newType) + " Chair!", NamedTextColor.AQUA));
    }

    // ── /chair upgrade ───────────────────────────────────────────
    private void cmdUpgrade(Player p) {
        ItemStack chair = findChairInInventory(p);
        if (chair == null) { p.sendMessage(Component.text("No chair in inventory!", NamedTextColor.RED)); return; }

        // Type and level are read from the item's tags rather than PlayerData, so the upgrade
        // follows the chair actually being carried.
        String type  = getChairTypeFromItem(chair);
        int    level = getChairLevelFromItem(chair);

        if (type == null)    { p.sendMessage(Component.text("Invalid chair.", NamedTextColor.RED)); return; }
        // Levels run from 1 to 3, so at most two upgrades can be bought (1 to 2, then 2 to 3),
        // each at the same cost.
        if (level >= 3)      { p.sendMessage(Component.text("Already max level!", NamedTextColor.YELLOW)); return; }

        int cost = 10;
        int souls = countSouls(p);
        // The total is checked before anything is removed, which guarantees that removeSouls can
        // take the full cost.
        if (souls < cost) {
            p.sendMessage(Component.text("Need " + cost + " Chair Souls (have " + souls + ").", NamedTextColor.RED));
            return;
        }

        // Deduct Chair Souls
        removeSouls(p, cost);

        // The new level is saved to PlayerData and then stamped onto the item, so both copies
        // agree after a successful upgrade.
        int newLevel = level + 1;
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        d.chairLevel = newLevel;
        plugin.savePlayerData();

        applyMeta(chair, type, newLevel);
        p.sendMessage(Component.text("Upgraded to Level " + newLevel + "!", NamedTextColor.GREEN));
    }

    // ── /chair info ──────────────────────────────────────────────
    private void cmdInfo(Player p) {
        ItemStack chair = findChairInInventory(p);
        String  type  = chair != null ? getChairTypeFromItem(chair)  : null;
        // Level defaults to 1 when no chair is found, but that value is never shown because a null
        // type returns early.
        int     level = chair != null ? getChairLevelFromItem(chair) : 1;

        if (type == null) {
            p.sendMessage(Component.text("No chair in inventory.", NamedTextColor.GRAY)); return;
        }
        p.sendMessage(Component.text("=== " + cap(type) + " Chair Lv " + level + " ===", NamedTextColor.GOLD));
        p.sendMessage(Component.text(desc(type, level), NamedTextColor.AQUA));
        p.sendMessage(Component.text("Chair Souls in inventory: " + countSouls(p), NamedTextColor.YELLOW));
    }

    // ── /chair souls [amount]  (admin testing) ──────────────────
    private void cmdSouls(Player p, String[] args) {
        if (!p.hasPermission("chairsmp.admin")) {
            p.sendMessage(Component.text("No permission.", NamedTextColor.RED)); return;
        }
        int amount = 16;
        if (args.length >= 2) {
            try { amount = Integer.parseInt(args[1]); } catch (NumberFormatException e) {
                p.sendMessage(Component.text("Usage: /chair souls [amount]", NamedTextColor.RED)); return;
            }
        }
        // Clamps the request to one stack: for example, 200 becomes 64, and 0 or -5 becomes 1.
        amount = Math.max(1, Math.min(amount, 64));
        p.getInventory().addItem(buildSoulItem(amount));
        p.sendMessage(Component.text("Given " + amount + "x Chair Soul(s).", NamedTextColor.GOLD));
    }

    // ── Help ─────────────────────────────────────────────────────
    private void help(Player p) {
        p.sendMessage(Component.text("--- ChairSMP 2.2 ---", NamedTextColor.GOLD));
        p.sendMessage(Component.text("/chair get",     NamedTextColor.YELLOW).append(Component.text(" - Get your chair", NamedTextColor.WHITE)));
        p.sendMessage(Component.text("/chair reroll",  NamedTextColor.YELLOW).append(Component.text(" - Reroll chair type", NamedTextColor.WHITE)));
        p.sendMessage(Component.text("/chair upgrade", NamedTextColor.YELLOW).append(Component.text(" - Upgrade (10 souls)", NamedTextColor.WHITE)));
        p.sendMessage(Component.text("/chair info",    NamedTextColor.YELLOW).append(Component.text(" - Chair stats", NamedTextColor.WHITE)));
        p.sendMessage(Component.text("/chair souls [n]", NamedTextColor.YELLOW).append(Component.text(" - [Admin] Get Chair Souls for testing", NamedTextColor.WHITE)));
        p.sendMessage(Component.text("Right-click chair to activate ability!", NamedTextColor.AQUA));
    }

    // ── Helpers ──────────────────────────────────────────────────

    private void giveChair(Player p, String type, int level) {
        p.getInventory().addItem(buildChairItem(type, level));
        p.sendMessage(Component.text("Got " + cap(type) + " Chair Lv " + level + "!", NamedTextColor.GOLD));
    }

    /**
     * Builds a single CLOCK and lets applyMeta set its name, model data and tags, so new, given
     * and rerolled chairs share one path.
     */
    static ItemStack buildChairItem(String type, int level) {
        ItemStack item = new ItemStack(Material.CLOCK);
        applyMeta(item, type, level);
        return item;
    }

    static void applyMeta(ItemStack item, String type, int level) {
        ItemMeta meta = item.getItemMeta();
        // A type missing from CMD_MAP gets custom model data 0, but the type string is still
        // stored exactly as given.
        int cmd = CMD_MAP.getOrDefault(type, 0);
        meta.displayName(Component.text(cap(type) + " Chair [Lv " + level + "]", NamedTextColor.GOLD));
        meta.setCustomModelData(cmd);
        // Readers in this class identify a chair by these tags only, never by its display name or
        // material.
        meta.getPersistentDataContainer().set(CHAIR_TYPE_KEY,  PersistentDataType.STRING,  type);
        meta.getPersistentDataContainer().set(CHAIR_LEVEL_KEY, PersistentDataType.INTEGER, level);
        item.setItemMeta(meta);
    }

    static ItemStack buildSoulItem(int amount) {
        // The amount is clamped to 1..64 here as well, so callers other than cmdSouls also get a
        // valid stack size.
        ItemStack soul = new ItemStack(Material.PRISMARINE_SHARD, Math.max(1, Math.min(amount, 64)));
        ItemMeta meta = soul.getItemMeta();
        meta.displayName(Component.text("Chair Soul", NamedTextColor.AQUA));
        // Only the presence of this byte tag marks a soul; isSoulItem never reads its value.
        meta.getPersistentDataContainer().set(SOUL_KEY, PersistentDataType.BYTE, (byte) 1);
        soul.setItemMeta(meta);
        return soul;
    }

    static boolean isChairItem(ItemStack item) {
        // Null, air and items without meta are rejected first because inventory contents include
        // empty slots. A chair is any item carrying the string type tag, whatever its material.
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(CHAIR_TYPE_KEY, PersistentDataType.STRING);
    }

    static String getChairTypeFromItem(ItemStack item) {
        if (!isChairItem(item)) return null;
        return item.getItemMeta().getPersistentDataContainer().get(CHAIR_TYPE_KEY, PersistentDataType.STRING);
    }

    static int getChairLevelFromItem(ItemStack item) {
        // Returns 1 both for non-chairs and for chairs missing a level tag, matching the starting
        // level.
        if (!isChairItem(item)) return 1;
        Integer l = item.getItemMeta().getPersistentDataContainer().get(CHAIR_LEVEL_KEY, PersistentDataType.INTEGER);
        return l != null ? l : 1;
    }

    static ItemStack findChairInInventory(Player p) {
        // Scans slots in content order and returns the first chair found, so when a player holds
        // several chairs only that one is upgraded, rerolled or described. The off-hand is checked
        // last.
        for (ItemStack i : p.getInventory().getContents()) if (isChairItem(i)) return i;
        if (isChairItem(p.getInventory().getItemInOffHand())) return p.getInventory().getItemInOffHand();
        return null;
    }

    static boolean isSoulItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(SOUL_KEY, PersistentDataType.BYTE);
    }

    private int countSouls(Player p) {
        int n = 0;
        // Sums the stack sizes of every tagged shard; for example, stacks of 4 and 8 give 12.
        for (ItemStack i : p.getInventory().getContents()) if (isSoulItem(i)) n += i.getAmount();
        return n;
    }

    private void removeSouls(Player p, int amount) {
        for (ItemStack i : p.getInventory().getContents()) {
            if (!isSoulItem(i)) continue;
            // Consumes stacks in slot order. With stacks of 4 and 8 and a cost of 10, the first
            // stack is emptied, leaving 6 to take, then the second drops to 2 and the loop
            // returns.
            if (i.getAmount() > amount) { i.setAmount(i.getAmount() - amount); return; }
            amount -= i.getAmount(); i.setAmount(0);
        }
    }

    /**
     * Upper-cases only the first character, so builder becomes Builder; an empty string comes back
     * empty.
     */
    static String cap(String s) { return s.isEmpty() ? "" : Character.toUpperCase(s.charAt(0)) + s.substring(1); }
    /**
     * Creates a new Random on each call and gives each of the six types an equal chance.
     */
    private static String randomType() { return VALID_TYPES.get(new Random().nextInt(VALID_TYPES.size())); }

    private static String desc(String type, int level) {
        // Levels 2 and 3 share the stronger text because the test is level < 2. Explorer and
        // guardian show the same line at every level, and any other type shows Unknown.
        return switch (type) {
            case "builder"  -> level < 2 ? "Passive: +2 HP | Active: Haste I (20s)"
                                          : "Passive: +4 HP | Active: Haste II+Speed I (20s)";
            case "strength" -> level < 2 ? "Active: Strength I (20s)" : "Active: Strength II (20s)";
            case "healer"   -> level < 2 ? "Active: Regen I (20s)" : "Active: Regen II (20s)";
            case "explorer" -> "Passive: Speed I | Active: Unlimited double-jumps 20s (2s cooldown/jump)";
            case "wealth"   -> level < 2 ? "Active: Luck I (20s)"
                                          : "Active: Luck+Saturation | Ore x2 | Cheap trades";
            case "guardian" -> "Passive: Resistance I+Speed I | Active: Shield lock+Slowness I (20s)";
            default -> "Unknown.";
        };
    }
}
