// Stand-in for the Bukkit API (none is served here): the base of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    //Set by the server from plugin.yml before the plugin is enabled
    public String name;
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public PluginCommand getCommand(String command) {
        return Bukkit.getServer().commands.get(command);
    }

    //plugins/<name>/config.yml under the working folder
    private File configFile() {
        return new File("plugins/" + name + "/config.yml");
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile());
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
