// Stand-in for the server API (Paper/Bukkit), not the real server: loads a YAML file; a missing file gives an empty configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            if (new Yaml().load(in) instanceof Map<?, ?> map) config.root.putAll((Map<String, Object>) map);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
