package velrito.plugins.referral.config;

import velrito.plugins.referral.Referral;
import velrito.plugins.referral.utils.ChatTools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps the players' data files. Each path is loaded once and kept, so a value set on what
 * getCustomConfig returns is written by saveCustomConfig.
 */
public class ConfigFile {
    private static HashMap<String, YamlConfiguration> customConfigs = new HashMap<String, YamlConfiguration>();
    //Get main class
    private Referral plugin;

    public ConfigFile(Referral plugin) {
        this.plugin = plugin;
    }

    //Loads the file at the path, or gives an empty config if there is none yet
    public static YamlConfiguration getCustomConfig(String path) {
        if(!customConfigs.containsKey(path)){
            customConfigs.put(path, YamlConfiguration.loadConfiguration(new File(path)));
        }
        return customConfigs.get(path);
    }

    //Writes the file at the path, creating its folder when needed
    public static void saveCustomConfig(String path) {
        try {
            getCustomConfig(path).save(new File(path));
        } catch (IOException e) {
            ChatTools.Logger("Could not save " + path + ": " + e.getMessage());
        }
    }
}
