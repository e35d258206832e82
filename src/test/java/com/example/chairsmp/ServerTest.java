package com.example.chairsmp;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the stand-in server in a new folder and loads the built plug-in from target/classes. */
abstract class ServerTest {
    @TempDir File folder;
    Server server;

    @BeforeEach void start() throws Exception {
        Files.writeString(new File(folder, "server.properties").toPath(), "server-ip=127.0.0.1\n");
        enable();
    }

    /**
     * Also called by tests that restart in the same folder after shutdown().
     */
    void enable() throws Exception {
        server = new Server(folder);
        server.loadPlugin(new File("target/classes"));
    }

    @AfterEach void stop() { server.shutdown(); }

    File dataFile(String name) { return new File(folder, "plugins/ChairSMP/" + name); }

    /**
     * Reads the file again on each call, so it sees only what the plug-in has already saved, at
     * the key "<uuid>.<field>".
     */
    String saved(Player p, String field) {
        return YamlConfiguration.loadConfiguration(dataFile("playerdata.yml")).getString(p.getUniqueId() + "." + field);
    }

    static String last(Player p) {
        List<String> messages = p.getMessages();
        return messages.get(messages.size() - 1);
    }

    /**
     * Returns the last message, which is an older one if the command sent nothing.
     */
    String run(Player p, String commandLine) {
        server.dispatchCommand(p, commandLine);
        return last(p);
    }

    /** An op who was given a chair of this type and upgraded it to this level with /chair. */
    Player withChair(String name, String type, int level) {
        Player p = server.join(name, true);
        run(p, "chair give " + name + " " + type);
        // Each level above 1 costs one /chair souls 10 and one upgrade, and both need the op flag
        // set at join.
        for (int l = 1; l < level; l++) { run(p, "chair souls 10"); run(p, "chair upgrade"); }
        return p;
    }

    PlayerInteractEvent click(Player p, Action action) {
        return server.getPluginManager().callEvent(new PlayerInteractEvent(p, action, p.getInventory().getItemInMainHand()));
    }
}
