// Stand-in for the server API (Paper/Bukkit), not the real server: a plug-in loaded from a jar, with its data folder, config, resources and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server that loads the plug-in, before onEnable. */
    public final void init(Server server, String name, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = new Logger(name, null) {
            @Override public void log(LogRecord r) { System.out.println("[" + r.getLevel() + "] [" + name + "] " + r.getMessage()); }
        };
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override public Server getServer() { return server; }

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    public InputStream getResource(String name) { return loader.getResourceAsStream(name); }

    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    /** Copies config.yml from the jar unless the data folder already has one. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getResource("config.yml")) { Files.copy(in, file.toPath()); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public FileConfiguration getConfig() {
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }
}
