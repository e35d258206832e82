/*
 * Checks start-up: enabling writes config.yml, a bare /chair prints a help list from its header to
 * its last line, and the console is refused player-only subcommands.
 */
package com.example.chairsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PluginStartTest extends ServerTest {
    @Test void enablesWritesConfigAndAnswersChair() {
        assertTrue(dataFile("config.yml").isFile());

        Player p = server.join("alex", false);
        server.dispatchCommand(p, "chair");
        assertEquals("--- ChairSMP 2.2 ---", p.getMessages().get(0));
        assertEquals("Right-click chair to activate ability!", last(p));

        List<String> console = new ArrayList<>();
        // CommandSender has only sendMessage, so a lambda collecting into a list can act as the
        // console.
        server.dispatchCommand(console::add, "chair get");
        assertEquals(List.of("Players only."), console);
    }
}
