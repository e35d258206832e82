/*
 * Plugin entry point. It loads per-player data and builds a resource pack zip from bundled files
 * and computes its SHA-1. It then either takes a configured pack URL or serves the zip over a
 * small built-in HTTP server, before registering the chair command and both listeners. Each
 * joining player is sent the pack one second later whenever a URL is set. PlayerData records are
 * created on demand and changed directly by the chair listener. onDisable writes them to
 * playerdata.yml and stops the server.
 */
package com.example.chairsmp;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ChairSMP extends JavaPlugin implements Listener {

    /**
     * Holds entries loaded at start plus any created during play. savePlayerData writes all of
     * them back.
     */
    private final Map<UUID, PlayerData> dataMap = new HashMap<>();
    private File dataFile;
    private File resourcePackZip;
    /**
     * onJoin sends nothing while packUrl is empty, which is the case when neither a configured URL
     * nor the built-in server is available.
     */
    private String packHash = "";
    private String packUrl  = "";

    private HttpServer httpServer;

    /**
     * Paths inside the plugin jar. The leading "pack/" is cut when zipping, so pack.mcmeta sits at
     * the zip root.
     */
    private static final String[] PACK_ENTRIES = {
        "pack/pack.mcmeta",
        "pack/assets/minecraft/models/item/clock.json",
        "pack/assets/minecraft/models/item/builder_chair.json",
        "pack/assets/minecraft/models/item/strength_chair.json",
        "pack/assets/minecraft/models/item/healer_chair.json",
        "pack/assets/minecraft/models/item/explorer_chair.json",
        "pack/assets/minecraft/models/item/wealth_chair.json",
        "pack/assets/minecraft/models/item/guardian_chair.json",
        "pack/assets/minecraft/textures/item/chair.png",
        "pack/assets/minecraft/textures/item/strength_chair.png",
        "pack/assets/minecraft/textures/item/builder_chair.png",
        "pack/assets/minecraft/textures/item/healer_chair.png",
        "pack/assets/minecraft/textures/item/explorer_chair.png",
        "pack/assets/minecraft/textures/item/wealth_chair.png",
        "pack/assets/minecraft/textures/item/guardian_chair.png"
    };

    @Override
    public void onEnable() {
        saveDefaultConfig();
        loadPlayerData();
        // Extraction must come before startPackServer, which checks that the zip exists and reads
        // its bytes.
        extractResourcePack();
        startPackServer();

        getCommand("chair").setExecutor(new ChairCommand(this));
        ChairListener cl = new ChairListener(this);
        getServer().getPluginManager().registerEvents(cl, this);
        // The plugin itself listens for joins to send the pack.
        getServer().getPluginManager().registerEvents(this, this);
        cl.startPassiveTasks();

        getLogger().info("ChairSMP 2.2 enabled!");
    }

    @Override
    public void onDisable() {
        savePlayerData();
        // stop(0) closes the server at once without waiting for open exchanges.
        if (httpServer != null) httpServer.stop(0);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        if (packUrl.isEmpty()) return;
        Player p = e.getPlayer();
        // Send the pack after a 20 tick (1s) delay
        getServer().getScheduler().runTaskLater(this,
            () -> p.setResourcePack(packUrl, packHash, false,
                    Component.text("ChairSMP Chair Models")), 20L);
    }

    /**
     * The zip is rebuilt on every enable from the bundled resources, overwriting any existing
     * file. Resources that are absent are skipped rather than failing the build.
     */
    private void extractResourcePack() {
        getDataFolder().mkdirs();
        resourcePackZip = new File(getDataFolder(), "ChairSMP-resourcepack.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(resourcePackZip))) {
            for (String entry : PACK_ENTRIES) {
                try (InputStream is = getResource(entry)) {
                    if (is == null) continue;
                    zos.putNextEntry(new ZipEntry(entry.substring("pack/".length())));
                    is.transferTo(zos);
                    zos.closeEntry();
                }
            }
        } catch (IOException e) {
            getLogger().severe("Pack extract failed: " + e.getMessage());
            return;
        }
        try {
            byte[] data = Files.readAllBytes(resourcePackZip.toPath());
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder sb = new StringBuilder();
            // Two lowercase hex digits per byte give the 40-character hash a client uses to check
            // the download.
            for (byte b : hash) sb.append(String.format("%02x", b));
            packHash = sb.toString();
            // Only the first 8 characters are logged.
            getLogger().info("Resource pack ready (SHA1: " + packHash.substring(0, 8) + "...)");
        } catch (Exception e) {
            getLogger().warning("SHA1 failed: " + e.getMessage());
        }
    }

    private void startPackServer() {
        // Nothing is served when extraction failed before the zip was written.
        if (resourcePackZip == null || !resourcePackZip.exists()) return;
        String cfgUrl = getConfig().getString("resource-pack-url", "");
        // A configured URL wins, and no server is started.
        if (!cfgUrl.isEmpty()) { packUrl = cfgUrl; getLogger().info("Pack URL (config): " + packUrl); return; }

        int port = getConfig().getInt("resource-pack-port", 28163);
        try {
            // Cache bytes in memory — no file I/O on demand
            byte[] data = Files.readAllBytes(resourcePackZip.toPath());
            // Binds on all interfaces, and a backlog of 0 leaves the queue length to the system.
            httpServer = HttpServer.create(new InetSocketAddress(port), 0);
            httpServer.createContext("/chairsmp-resourcepack.zip", ex -> {
                ex.getResponseHeaders().set("Content-Type", "application/zip");
                // The length is known in advance, so the response carries a fixed Content-Length.
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(data); }
            });
            // A null executor runs handlers on the server's own dispatch thread.
            httpServer.setExecutor(null);
            httpServer.start();
            packUrl = "http://" + detectIp() + ":" + port + "/chairsmp-resourcepack.zip";
            getLogger().info("Resource pack server → " + packUrl);
        } catch (Exception e) {
            getLogger().warning("Pack server failed: " + e.getMessage());
        }
    }

    private String detectIp() {
        String ip = getServer().getIp();
        if (!ip.isEmpty() && !ip.equals("0.0.0.0")) return ip;
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                NetworkInterface ni = ifaces.nextElement();
                if (ni.isUp() && !ni.isLoopback() && !ni.isVirtual()) {
                    Enumeration<InetAddress> addrs = ni.getInetAddresses();
                    while (addrs.hasMoreElements()) {
                        InetAddress a = addrs.nextElement();
                        if (a instanceof Inet4Address && !a.isLoopbackAddress())
                            return a.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {}
        return "127.0.0.1";
    }

    public PlayerData getPlayerData(UUID u) {
        // Creates an empty record on first use, so callers never get null.
        return dataMap.computeIfAbsent(u, k -> new PlayerData());
    }

    public void loadPlayerData() {
        dataFile = new File(getDataFolder(), "playerdata.yml");
        getDataFolder().mkdirs();
        if (!dataFile.exists()) return;
        FileConfiguration c = YamlConfiguration.loadConfiguration(dataFile);
        // Only top-level keys are read, one per player UUID. A key that is not a UUID makes
        // fromString throw, and that entry is skipped.
        for (String k : c.getKeys(false)) {
            try {
                UUID u = UUID.fromString(k);
                // A missing level defaults to 1 and missing hearts to 0. chairType may be null.
                dataMap.put(u, new PlayerData(
                    c.getString(k + ".chairType"),
                    c.getInt(k + ".chairLevel", 1),
                    c.getInt(k + ".extraHearts", 0)));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public void savePlayerData() {
        // dataFile stays null until loadPlayerData has run.
        if (dataFile == null) return;
        // Starts from the file's current contents, so keys not present in dataMap keep their
        // stored values.
        FileConfiguration c = YamlConfiguration.loadConfiguration(dataFile);
        for (Map.Entry<UUID, PlayerData> e : dataMap.entrySet()) {
            String k = e.getKey().toString();
            PlayerData d = e.getValue();
            c.set(k + ".chairType",    d.chairType);
            c.set(k + ".chairLevel",   d.chairLevel);
            c.set(k + ".extraHearts",  d.extraHearts);
        }
        try { c.save(dataFile); }
        catch (IOException ex) { getLogger().severe("Save failed: " + ex.getMessage()); }
    }
}
