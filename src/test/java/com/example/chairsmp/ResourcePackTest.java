package com.example.chairsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class ResourcePackTest extends ServerTest {
    /**
     * The pack as copied into the build output, so these tests need a build that includes it.
     */
    static final String PACK = "target/classes/pack/assets/minecraft/";

    @Test void joiningPlayerIsOfferedThePackServedOnLoopbackUntilDisable() throws Exception {
        Player p = server.join("alex", false);
        server.getScheduler().advance(19);
        assertNull(p.getResourcePackUrl());
        server.getScheduler().advance(1);
        assertEquals("http://127.0.0.1:28163/chairsmp-resourcepack.zip", p.getResourcePackUrl());

        byte[] zip;
        try (InputStream in = new URL(p.getResourcePackUrl()).openStream()) { zip = in.readAllBytes(); }
        // The offered hash is the lowercase hex SHA-1 of exactly the bytes that are served.
        assertEquals(p.getResourcePackHash(), HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(zip)));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.add(e.getName());
        }
        assertEquals(15, entries.size());
        assertTrue(entries.contains("pack.mcmeta"));
        // Every zip entry must match a file in the built pack folder.
        for (String name : entries) assertTrue(new File("target/classes/pack/" + name).isFile(), name);

        server.shutdown();
        // Binding the port succeeds only if the pack server released it on shutdown; otherwise the
        // constructor throws.
        new ServerSocket(28163).close();
    }

    @Test void eachChairModelDataLeadsToAModelAndATextureInThePack() throws Exception {
        // The JSON model is parsed with SnakeYAML, which reads this JSON as YAML.
        List<Map<String, Object>> overrides = (List<Map<String, Object>>) load("models/item/clock.json").get("overrides");
        for (Map.Entry<String, Integer> chair : ChairCommand.CMD_MAP.entrySet()) {
            // Finds the override whose custom_model_data equals the chair's value; orElseThrow
            // fails the test if there is none.
            String model = overrides.stream().filter(o -> chair.getValue().equals(((Map<?, ?>) o.get("predicate")).get("custom_model_data")))
                .map(o -> (String) o.get("model")).findFirst().orElseThrow();
            assertEquals("item/" + chair.getKey() + "_chair", model);
            Object texture = ((Map<?, ?>) load("models/" + model + ".json").get("textures")).get("layer0");
            assertTrue(new File(PACK + "textures/" + texture + ".png").isFile(), model + " names " + texture);
        }
    }

    @Test void configuredUrlIsOfferedAndNoPackServerStarts() throws Exception {
        server.shutdown();
        Files.writeString(dataFile("config.yml").toPath(), "resource-pack-url: https://packs.example/chairs.zip\n");
        enable();
        Player p = server.join("alex", false);
        server.getScheduler().advance(20);
        assertEquals("https://packs.example/chairs.zip", p.getResourcePackUrl());
        // The port can be bound, so no pack server was started.
        new ServerSocket(28163).close();
    }

    static Map<String, Object> load(String path) throws Exception {
        try (FileReader in = new FileReader(PACK + path)) { return new Yaml().load(in); }
    }
}
