package velrito.plugins.referral.commands;

import velrito.plugins.referral.Referral;
import velrito.plugins.referral.config.ConfigFile;
import velrito.plugins.referral.handler.ReferralHandler;
import velrito.plugins.referral.utils.ChatTools;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Executor for /referral. Every subcommand needs referral.help first, and info, create and redeem
 * each need their own node as well.
 */
public class HelpCommand implements CommandExecutor {
    ReferralHandler handler;
    //Get main class
    private Referral plugin;

    //Get the main instance of referral
    public HelpCommand(Referral plugin) {
        this.plugin = plugin;
        handler = new ReferralHandler(this.plugin);
    }

    //When '/refer' is used
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        //Setup their data file
        String usersData = Referral.userdataFolder + "/" + sender.getName() + ".yml";
        //Main help topic
        String mainTopic = "Referral";

        //Checks if sender has permission node
        if(sender.hasPermission("referral.help")) {
            //If no arguments are added send them all of the command info
            if (args.length == 0){
                //Shows them the help menu
                ChatTools.sendTranslatedMessage(sender, "&c&l------- &4&l" + mainTopic + " &c&l-------");
                ChatTools.sendSemiTranslatedMessage(sender, "&7/refer help &f- &eShows this help menu");
                ChatTools.sendSemiTranslatedMessage(sender, "&7/refer info &f- &eShows information about your referrals");
                //If codes are created automatically the create command isn't shown
                if(!plugin.getConfig().getBoolean("use-automatic-referral-creation")){
                    //Show them how to create their referral
                    ChatTools.sendSemiTranslatedMessage(sender, "&7/refer create &f- &eCreates a referral code");
                }
                //Show them how to redeem codes
                ChatTools.sendSemiTranslatedMessage(sender, "&7/refer <code> &f- &eRedeems a code");
            return true;
            }
            else if(args.length == 1){
                if(args[0].equalsIgnoreCase("help")){
                    //Displays help menu again
                    Bukkit.dispatchCommand(sender, "refer");
                    return true;
                }
                //On info command
                else if(args[0].equalsIgnoreCase("info")){
                    //If sender has info permission
                    if(sender.hasPermission("referral.info")){
                        //display info of the player             
                        ChatTools.sendTranslatedMessage(sender, "&c&l------- &4&l" + mainTopic + " Info &c&l-------");
                        //If they have a referral code
                        if(ConfigFile.getCustomConfig(usersData).get("referCode") != null){                    
                            // This prints the sender's name rather than the stored code. In this
                            // code a code is only ever set to the owner's name, so the two match.
                            ChatTools.sendSemiTranslatedMessage(sender, "&7Refer Code &f- &e/referral " + sender.getName());
                        }
                        //If they don't have a referral code
                        else{
                        ChatTools.sendSemiTranslatedMessage(sender, "&7Refer Code &f- &eNone");
                        }
                    //Send how many referrals the user has over time
                    ChatTools.sendSemiTranslatedMessage(sender, "&7Referrals &f- &e" + ConfigFile.getCustomConfig(usersData).getInt("referrals") );
                    return true;
                    }
                    else{
                        ChatTools.sendTranslatedMessage(sender, "&cYou need the permission node: &4'referral.info'&c to use this");
                        return true;
                    }
                }
                else if(args[0].equalsIgnoreCase("create")){
                    //Checks if sender has permissions to create referral
                    if(sender.hasPermission("referral.create")){
                        //If the user can't use this command
                        if(plugin.getConfig().getBoolean("use-automatic-referral-creation")){
                            ChatTools.sendTranslatedMessage(sender, "&cThis command has been disabled");     
                        }
                        //If they can
                        else{
                            //If the user hasn't created a referral yet
                            if(ConfigFile.getCustomConfig(usersData).getString("referCode") == null){
                                //Sets the referral to their name
                                ConfigFile.getCustomConfig(usersData).set("referCode", sender.getName());
                                ConfigFile.saveCustomConfig(usersData);

                                ChatTools.sendTranslatedMessage(sender, "&aYour referral code is: &4'/referral " + ConfigFile.getCustomConfig(usersData).getString("referCode") + "'");
                            }
                            else{
                                ChatTools.sendTranslatedMessage(sender, "&aYou already have a referral code: &4'/referral " + ConfigFile.getCustomConfig(usersData).getString("referCode") + "'");
                            }
                        }
                    }
                    else{
                        ChatTools.sendTranslatedMessage(sender, "&cYou need the permission node: &4'referral.create'&c to use this");

                    }
                }
                //Else if the user tries to redeem a code instead of running a command
                else{
                    //Data file of the referrer
                    String referral = Referral.userdataFolder + "/" + args[0] + ".yml";
                    
                    //If the user has the permission node
                    if(sender.hasPermission("referral.redeem")){
                        //Make sure the user hasn't redeemed a referral yet
                        if(!ConfigFile.getCustomConfig(usersData).getBoolean("usedReferral")){
                          
                            //Check to make sure player has a code set up
                            if(!isInsideUserdataFolder(referral) || ConfigFile.getCustomConfig(referral).get("referCode") == null){
                                 ChatTools.sendTranslatedMessage(sender, "&cThe user '" + args[0] + "' has not setup referrals!");  
                            }
                            //checks so you don't redeem your own referral code
                            else if(!sender.getName().equalsIgnoreCase(args[0])){
                                //Marks the referral as used and credits the referrer
                                ConfigFile.getCustomConfig(usersData).set("usedReferral", true); 
                                ConfigFile.getCustomConfig(referral).set("referrals", ConfigFile.getCustomConfig(referral).getInt("referrals") + 1);
                                ConfigFile.saveCustomConfig(referral);
                                ConfigFile.saveCustomConfig(usersData);
                                //Sends sucessful refer message to redeemer
                                ChatTools.sendTranslatedMessage(sender, "&aYou have redeemed a referral");
                                
                                //When the redeemer redeems a referal they get rewarded a command.
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), plugin.getConfig().getString("reward-command").replaceAll("<player>", sender.getName()));
                                
                                //If a broadcast is enabled send replace and send the broadcast message
                                if (plugin.getConfig().getString("reward-broadcast") != null){
                                    ChatTools.sendSemiTranslatedBroadcastMessage(plugin.getConfig().getString("reward-broadcast").replaceAll("<player>", sender.getName()).replaceAll("<referrer>", args[0]));
                                }
                            }
                            //Sends message when you try to redeem your own codes
                            else{
                                ChatTools.sendTranslatedMessage(sender, "&cYou can't use your own referral");  
                            }
                        }
                        //Sends message if they've already redeemed a code
                        else{
                            ChatTools.sendTranslatedMessage(sender, "&cYou already have redeemed a referral");  
                        }
                    }
                    else{
                        ChatTools.sendTranslatedMessage(sender, "&cYou need the permission node: &4'referral.redeem'&c to use this");
                        return true;
                    }
                }
                // Every one-argument form ends here with true, so Bukkit never prints the usage
                // for them.
                return true;
            }
        }
        else{
            ChatTools.sendTranslatedMessage(sender, "&cYou need the permission node: &4'referral.help'&c to use this");
            return true;
        }
        // Only reached with two or more arguments. Returning false makes Bukkit show the command's
        // usage.
        return false;
    }

    //Checks that a data file lies directly in the userdata folder
    private static boolean isInsideUserdataFolder(String path) {
        // Canonical paths resolve ".." and symbolic links before comparing. The target's parent
        // must be the userdata folder itself, so a name one level deeper, like "sub/name", fails
        // too. An IOException counts as outside.
        try {
            File base = new File(Referral.userdataFolder).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }
}
