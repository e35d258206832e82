/*
 * Runs each /chair subcommand on a freshly enabled plug-in from ServerTest and checks two things:
 * the message the player gets back, and what playerdata.yml holds on disk afterwards. Carried
 * chairs are read through ChairCommand's static helpers and by raw inventory slot. The restart
 * test shuts the server down and enables it again in the same folder, so stored data has to
 * survive a save and a reload.
 */
package com.example.chairsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ChairCommandTest extends ServerTest {
    /**
     * Reads by raw slot index, so these tests depend on placement: the first item given goes to
     * slot 0 and each later one goes to the next slot.
     */
    ItemStack slot(Player p, int i) { return p.getInventory().getContents()[i]; }

    @Test void getAssignsAndSavesATypeOnceAndGivesItsChair() {
        Player p = server.join("alex", false);
        run(p, "chair get");
        String type = saved(p, "chairType");
        assertTrue(ChairCommand.VALID_TYPES.contains(type));
        ItemStack chair = slot(p, 0);
        assertEquals(Material.CLOCK, chair.getType());
        assertEquals(ChairCommand.cap(type) + " Chair [Lv 1]", PlainTextComponentSerializer.plainText().serialize(chair.getItemMeta().displayName()));
        assertEquals(ChairCommand.CMD_MAP.get(type), chair.getItemMeta().getCustomModelData());

        // A second get gives a chair in slot 1 of the same type, so the type is assigned only on
        // the first call and kept after that.
        run(p, "chair get");
        assertEquals(type, ChairCommand.getChairTypeFromItem(slot(p, 1)));
    }

    @Test void giveChecksPermissionArgumentsTypeAndPlayerThenResetsTheTarget() {
        Player user = server.join("user", false);
        Player admin = withChair("admin", "healer", 2);
        // A player joined as non-op is refused before the arguments are looked at.
        assertEquals("No permission.", run(user, "chair give user builder"));
        assertEquals("Usage: /chair give <player> <type>", run(admin, "chair give user"));
        // "nobody" does not exist, yet the type error comes back, so the type is checked before
        // the player lookup.
        assertEquals("Invalid type. Valid: " + ChairCommand.VALID_TYPES, run(admin, "chair give nobody throne"));
        assertEquals("Player not found.", run(admin, "chair give nobody builder"));

        assertEquals("Gave Wealth Chair to admin", run(admin, "chair give admin wealth"));
        assertEquals("wealth", saved(admin, "chairType"));
        // The admin had a level 2 healer chair, so giving a chair resets the level to 1 as well as
        // the type.
        assertEquals("1", saved(admin, "chairLevel"));
        // The admin is both sender and target, so the target's notice is the second-to-last
        // message, just before the confirmation.
        assertEquals("Got Wealth Chair Lv 1!", admin.getMessages().get(admin.getMessages().size() - 2));
    }

    @Test void rerollChangesTheCarriedChairInPlaceAndResetsItsLevel() {
        Player p = server.join("alex", false);
        assertEquals("No chair in inventory!", run(p, "chair reroll"));

        p = withChair("op", "guardian", 2);
        ItemStack chair = slot(p, 0);
        String message = run(p, "chair reroll");
        String type = saved(p, "chairType");
        assertEquals("Rerolled to " + ChairCommand.cap(type) + " Chair!", message);
        // The same ItemStack object is still in slot 0, so reroll edits the carried chair rather
        // than replacing it.
        assertSame(chair, slot(p, 0));
        assertEquals(type, ChairCommand.getChairTypeFromItem(chair));
        assertEquals(1, ChairCommand.getChairLevelFromItem(chair));
        assertEquals("1", saved(p, "chairLevel"));
    }

    @Test void upgradeTakesTenSoulsInInventoryOrderUpToLevelThree() {
        Player p = server.join("alex", true);
        assertEquals("No chair in inventory!", run(p, "chair upgrade"));
        run(p, "chair give alex strength");
        // The chair is in slot 0 and these 4 souls go to slot 1.
        run(p, "chair souls 4");
        assertEquals("Need 10 Chair Souls (have 4).", run(p, "chair upgrade"));

        run(p, "chair souls 16");
        assertEquals("Upgraded to Level 2!", run(p, "chair upgrade"));
        // Of 20 souls, the upgrade takes all 4 from slot 1, then 6 of the 16 in slot 2, leaving 0
        // and 10; the emptied stack stays in its slot with amount 0.
        assertEquals(0, slot(p, 1).getAmount());
        assertEquals(10, slot(p, 2).getAmount());
        assertEquals("Upgraded to Level 3!", run(p, "chair upgrade"));
        assertEquals(3, ChairCommand.getChairLevelFromItem(slot(p, 0)));
        assertEquals("3", saved(p, "chairLevel"));

        run(p, "chair souls 10");
        // At level 3 nothing is taken, so the info line that follows still counts all 10 souls.
        assertEquals("Already max level!", run(p, "chair upgrade"));
        assertEquals("Chair Souls in inventory: 10", run(p, "chair info"));
    }

    @Test void infoDescribesTheCarriedChair() {
        Player p = server.join("alex", false);
        assertEquals("No chair in inventory.", run(p, "chair info"));

        p = withChair("op", "wealth", 2);
        run(p, "chair souls 5");
        // Info sends three lines: header, active-ability summary and soul count; they are read
        // back from the end of the message list.
        run(p, "chair info");
        int n = p.getMessages().size();
        assertEquals("=== Wealth Chair Lv 2 ===", p.getMessages().get(n - 3));
        assertEquals("Active: Luck+Saturation | Ore x2 | Cheap trades", p.getMessages().get(n - 2));
        assertEquals("Chair Souls in inventory: 5", p.getMessages().get(n - 1));
    }

    @Test void soulsAreForOpsAndClampedToOneStack() {
        assertEquals("No permission.", run(server.join("user", false), "chair souls"));
        Player p = server.join("admin", true);
        // With no amount the default is 16; slot 0 holds them because this player carries no
        // chair.
        assertEquals("Given 16x Chair Soul(s).", run(p, "chair souls"));
        assertEquals("Usage: /chair souls [amount]", run(p, "chair souls many"));
        assertEquals("Given 64x Chair Soul(s).", run(p, "chair souls 200"));
        // 200 is clamped to 64 (slot 1) and -5 is raised to 1 (slot 2).
        assertEquals("Given 1x Chair Soul(s).", run(p, "chair souls -5"));
        assertEquals(64, slot(p, 1).getAmount());
        assertTrue(ChairCommand.isSoulItem(slot(p, 2)));
    }

    @Test void playerDataIsReadBackAfterRestartAndEntriesNotLoadedStay() throws Exception {
        withChair("alex", "guardian", 2);
        server.shutdown();

        // A new server in the same folder, so the only thing carried over is what the first run
        // wrote to disk.
        enable();
        assertEquals("Got Guardian Chair Lv 2!", run(server.join("alex", true), "chair get"));
        // A key that is not a player UUID is appended while the plug-in runs; after the next
        // shutdown save it must still be in the file.
        Files.writeString(dataFile("playerdata.yml").toPath(), "notes: kept\n", StandardOpenOption.APPEND);
        server.shutdown();
        assertEquals("kept", YamlConfiguration.loadConfiguration(dataFile("playerdata.yml")).getString("notes"));
    }
}
