package velrito.plugins.referral;

import velrito.plugins.referral.commands.HelpCommand;
import velrito.plugins.referral.commands.RedeemCommand;
import velrito.plugins.referral.config.ConfigFile;
import velrito.plugins.referral.utils.ChatTools;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It also listens for joins, so each joining player gets a data file named
 * after them.
 */
public class Referral extends JavaPlugin implements Listener{	
    public static File dataFolder;
    public static File userFolder;
    public static File userdataFile;
    /**
     * Both paths are relative, so they resolve against the server's working directory, not the
     * plugin's data folder.
     */
    public static String pluginFolder = "plugins/Referral";
    public static String userdataFolder = "plugins/Referral/userdata";
    String motd;
    
    public void registerVariables(){
        dataFolder = new File(pluginFolder);
        userFolder = new File(userdataFolder);
    }

    public void onEnable(){
        //Registering Events
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        loadClasses();
        registerCommands();
        reloadConfig();
        // This only sets the static File fields. generateConfiguration builds its paths from the
        // strings, so it does not depend on this call.
        registerVariables();
        generateConfiguration();
        ChatTools.Logger("Plugin has been enabled!");
    }
    
    //Disables plugin
    public void onDisable(){
        reloadConfig();
        //Console message
        ChatTools.Logger("Plugin has been disabled!");
    }

    private void loadClasses(){
        //Loads config
        new ConfigFile(this);
        //Loads chat and console tools
        new ChatTools();
    }
    
    private void registerCommands(){
        //Loads Commands
        this.getCommand("referral").setExecutor(new HelpCommand(this));
        this.getCommand("redeem").setExecutor(new RedeemCommand(this));
    }
   
    /**
     * The data file and the default refer code both use the player's name, so a redemption by name
     * finds this file.
     */
    public void setupPlayer(Player p) {
        //Path of the user's data file
        String usersData = userdataFolder + "/" + p.getName() + ".yml";
        //Create custom config and save it
        ConfigFile.getCustomConfig(usersData);
        ConfigFile.saveCustomConfig(usersData);
        //If options aren't found set default values
        if(!ConfigFile.getCustomConfig(usersData).getBoolean("usedReferral")){
            ConfigFile.getCustomConfig(usersData).set("usedReferral", false);
            ConfigFile.saveCustomConfig(usersData);
        }
        //If config option (use-automatic-referral-creation) is true automatic refer create is used/enabled
        if(getConfig().getBoolean("use-automatic-referral-creation")){
            //Automatically creates their refer code 
            if(ConfigFile.getCustomConfig(usersData).getString("referCode") == null){
                ConfigFile.getCustomConfig(usersData).set("referCode" , p.getName());
                ConfigFile.saveCustomConfig(usersData);
            }
        }
    }

    public void generateConfiguration() {
        //Check if the config directory exists
        if(!new File(pluginFolder).exists()){
            ChatTools.Logger("Creating plugin folder!");
            //Create a config directory
            new File(pluginFolder).mkdirs();
        }
        //If option isn't found change to default
        if(!getConfig().getBoolean("use-automatic-referral-creation")){
            getConfig().set("use-automatic-referral-creation", false);
            saveConfig();
        }
        //Check if prefix option is null and set prefix
        if(getConfig().getString("prefix") == null){
            getConfig().set("prefix", "&4&lReferral &c&l> &7");
            saveConfig();
        }
        ChatTools.messagePrefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("prefix"));
        //Sets the Broadcast if it's null
        if (getConfig().get("reward-broadcast") == null){
            getConfig().set("reward-broadcast", "&c<referrer> &ehas invited &c<player>&e!");
            saveConfig();
        }
        //Sets the command to give the reward if it's null
        if (getConfig().get("reward-command") == null){
            getConfig().set("reward-command", "give <player> diamond");
            saveConfig();
        }
    }
    
	//Listen for player join
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent join) {
		Player p = join.getPlayer();
		//Creates user's config data
		setupPlayer(p);
	}
}
