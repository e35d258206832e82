// Stand-in server console, not the real server: it loads each plug-in jar in <folder>/plugins and
// turns each line typed on standard input into the call a server would make.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;

public class StandInServer {
    private static final String ACTIONS = String.join("\n",
        "Actions (<p> is a player's name):",
        "  join <p> [op]          a player joins, as op or not",
        "  cmd <p> /chair ...     a player runs a command",
        "  console /chair ...     the console runs a command",
        "  slot <p> <0-8>         a player picks the held hotbar slot",
        "  click <p> [action]     a player clicks with the held item (default RIGHT_CLICK_AIR)",
        "  jump <p>               a player double-taps jump (only while flight is allowed)",
        "  break <p> <material>   a player breaks a block, e.g. DIAMOND_ORE or STONE",
        "  trade <p> | close <p>  a player opens or closes the villager's trade screen",
        "  die <p> | quit <p>     a player dies or quits",
        "  tick <n>               advance n server ticks (20 a second)",
        "  inv <p> | state <p>    show a player's inventory or state",
        "  stop                   disable the plug-ins and exit");

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : ".");
        Server server = new Server(folder);
        File[] jars = new File(folder, "plugins").listFiles((dir, n) -> n.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) server.loadPlugin(jar);
        PluginManager events = server.getPluginManager();
        CommandSender console = message -> System.out.println("[console] " + message);

        Villager villager = new Villager();
        MerchantRecipe shield = new MerchantRecipe(new ItemStack(Material.SHIELD), 0, 12, true, 5, 0.05f);
        shield.addIngredient(new ItemStack(Material.EMERALD, 5));
        shield.addIngredient(new ItemStack(Material.STONE, 1));
        MerchantRecipe emerald = new MerchantRecipe(new ItemStack(Material.EMERALD), 0, 16, true, 2, 0.05f);
        emerald.addIngredient(new ItemStack(Material.STONE, 20));
        villager.setRecipes(List.of(shield, emerald));
        MerchantInventory trades = new MerchantInventory(villager);
        System.out.println("Ready. Type a line; an unknown line lists the actions.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] w = line.trim().split("\\s+");
            Player p = w.length > 1 ? server.getPlayer(w[1]) : null;
            try {
                switch (w[0]) {
                    case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
                    case "cmd" -> server.dispatchCommand(p, line.trim().split("\\s+", 3)[2].replaceFirst("^/", ""));
                    case "console" -> server.dispatchCommand(console, line.trim().split("\\s+", 2)[1].replaceFirst("^/", ""));
                    case "slot" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                    case "click" -> events.callEvent(new PlayerInteractEvent(p,
                        w.length > 2 ? Action.valueOf(w[2].toUpperCase()) : Action.RIGHT_CLICK_AIR, p.getInventory().getItemInMainHand()));
                    case "jump" -> {
                        // A double-tap here only ever turns flight on; on a real server a
                        // double-tap while flying turns flight off.
                        if (p.getAllowFlight() && !events.callEvent(new PlayerToggleFlightEvent(p)).isCancelled()) p.setFlying(true);
                    }
                    case "break" -> {
                        // The broken block is made at the player's own position rather than taken
                        // from the world, so breaking it changes no world block.
                        Block block = new Block(Material.valueOf(w[2].toUpperCase()), p.getLocation());
                        if (!events.callEvent(new BlockBreakEvent(block, p)).isCancelled())
                            for (ItemStack drop : block.getDrops(p.getInventory().getItemInMainHand(), p))
                                block.getLocation().getWorld().dropItemNaturally(block.getLocation(), drop);
                    }
                    case "trade" -> {
                        // The screen counts as shown even when a handler cancels the open event; a
                        // real server does not open an inventory whose open event was cancelled.
                        events.callEvent(new InventoryOpenEvent(p, trades));
                        System.out.println("[trades shown to " + p.getName() + "] " + villager.getRecipes());
                    }
                    case "close" -> {
                        events.callEvent(new InventoryCloseEvent(trades));
                        System.out.println("[villager trades] " + villager.getRecipes());
                    }
                    case "die" -> events.callEvent(new PlayerDeathEvent(p));
                    case "quit" -> server.quit(p);
                    // Ticks pass only through this action, so timers stay frozen between lines; a
                    // real server advances about 20 ticks a second by itself.
                    case "tick" -> server.getScheduler().advance(Long.parseLong(w[1]));
                    case "inv" -> {
                        ItemStack[] slots = p.getInventory().getContents();
                        for (int i = 0; i < slots.length; i++)
                            if (!PlayerInventory.isEmpty(slots[i]))
                                System.out.println((i == p.getInventory().getHeldItemSlot() ? "* " : "  ") + "slot " + i + ": " + slots[i]);
                    }
                    case "state" -> System.out.println(p);
                    default -> System.out.println(ACTIONS);
                }
            } catch (RuntimeException e) {
                System.out.println((p == null && w.length > 1 ? "No player named " + w[1] : e) + "\n" + ACTIONS);
            }
        }
        server.shutdown();
    }
}
