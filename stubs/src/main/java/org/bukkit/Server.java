// Stand-in for the server API (Paper/Bukkit), not the real server: the server, which loads plug-ins the way a server
// does (plugin.yml names the main class), holds the online players, and dispatches commands.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final Properties properties = new Properties();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<World> worlds = List.of(new World());
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** A server run in this folder, with the settings of its server.properties when it has one. */
    public Server(File folder) throws IOException {
        this.folder = folder;
        File props = new File(folder, "server.properties");
        if (props.exists()) try (Reader in = Files.newBufferedReader(props.toPath())) { properties.load(in); }
        Bukkit.server = this;
    }

    /** The server-ip setting; empty when it is not set. */
    public String getIp() { return properties.getProperty("server-ip", ""); }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public List<World> getWorlds() { return worlds; }

    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    /** Loads a plug-in jar or classes folder: plugin.yml gives its name, main class and commands. Then enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) { description = new Yaml().load(in); }
        String name = (String) description.get("name");
        if (description.get("commands") instanceof Map<?, ?> declared)
            for (Object command : declared.keySet()) commands.put(command.toString(), new PluginCommand());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), loader);
        plugins.add(plugin);
        plugin.getLogger().info("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    /** Runs a command line such as "chair get"; an unknown command is reported to the sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) { sender.sendMessage("Unknown command. Type \"/help\" for help."); return false; }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public Player join(String name, boolean op) {
        Player player = new Player(this, name, op);
        players.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
    }

    /** Disables every plug-in, last loaded first. */
    public void shutdown() {
        for (int i = plugins.size() - 1; i >= 0; i--) plugins.remove(i).onDisable();
    }
}
