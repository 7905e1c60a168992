// Stand-in for the Bukkit API (none is served here): a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    //A file that does not exist gives an empty configuration
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                Map<String, Object> loaded = new Yaml().load(reader);
                if (loaded != null) {
                    config.values.putAll(loaded);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return config;
    }
}
