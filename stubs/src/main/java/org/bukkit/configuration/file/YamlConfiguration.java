// Stand-in for the Paper API's org.bukkit.configuration.file.YamlConfiguration, reading through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Logger;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        try (Reader in = new FileReader(file)) {
            // A top level that is not a map leaves the configuration empty without logging, while
            // the real loader logs it.
            if (new Yaml().load(in) instanceof Map<?, ?> map) cfg.root = map;
        } catch (Exception e) {
            Logger.getLogger("Server").severe("Cannot load " + file + ": " + e.getMessage());
        }
        return cfg;
    }
}
