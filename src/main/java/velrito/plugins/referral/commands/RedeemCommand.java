/*
 * Handles /redeem for senders holding the "bloodphoenix.redeem" permission, branching on the
 * argument count and then on the first argument. Every branch reads or writes the sender's own
 * YAML file under the userdata folder, named after the sender, through ConfigFile. Any other
 * single word is taken as a referrer's name: the target file must sit directly in that folder and
 * exist, then the sender must have accepted the rules, the referrer must have a referCode, it must
 * not be the sender's own, and the sender must not have redeemed before. Only then are
 * usedReferral and the referrer's referrals count updated and both files saved.
 */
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
 * Executor for /redeem. It keeps the code under referCode, as setupPlayer and HelpCommand do in
 * the same per-player files.
 */
public class RedeemCommand implements CommandExecutor {
    ReferralHandler handler;
    //Get main class
    private Referral plugin;

    //Get the main instance of referral
    public RedeemCommand(Referral plugin) {
        // Kept for the plugin's config and data, shared with the handler built next.
        this.plugin = plugin;
        handler = new ReferralHandler(this.plugin);
    }

    //Handles the redeem command
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        //Setup their data file
        String usersData = Referral.userdataFolder + "/" + sender.getName() + ".yml";
        //Main help topic
        String mainTopic = "Referrals";

        //Checks if sender has permission node
        if (sender.hasPermission("bloodphoenix.redeem")) {
            //If no arguments are added send them all of the command info
            if (args.length == 0){
                //Shows them the help menu
                ChatTools.sendTranslatedMessage(sender, "&c&l------- &4&l" + mainTopic + " &c&l-------");
                // The bare command only prints this menu, so the menu line for "/redeem" points
                // back to the same output.
                ChatTools.sendSemiTranslatedMessage(sender, "&7/redeem &f- &eShows this help menu");
                ChatTools.sendSemiTranslatedMessage(sender, "&7/redeem setup &f- &eCreate your referral code");
                ChatTools.sendSemiTranslatedMessage(sender, "&7/redeem stats &f- &eShows information about your referrals");
                //Show them how to redeem codes
                ChatTools.sendSemiTranslatedMessage(sender, "&7/redeem <code> &f- &eRedeems a referral code or reward");
                return true;
            }
            else if (args.length == 1){
                // "bp" is matched before "setup", "stats" and names, so a player named bp can
                // never be redeemed through this command.
                if (args[0].equalsIgnoreCase("bp")){
                    // acceptedRules gates redemption further down, so it must be set here before
                    // any code can be used.
                    if (ConfigFile.getCustomConfig(usersData).getBoolean("acceptedRules") == false){
                        ConfigFile.getCustomConfig(usersData).set("acceptedRules", true);
                        ConfigFile.saveCustomConfig(usersData);

                        ChatTools.sendTranslatedMessage(sender, "You have successfully accepted the rules!");
                        // Runs as the sender, not the console, so the sender's own permission for
                        // spawn applies.
                        Bukkit.dispatchCommand(sender, "spawn");
                    }
                    else{
                        ChatTools.sendTranslatedMessage(sender, "You already have accepted the rules!");
                    }
                    // Returns early; the other single-argument branches reach the shared return
                    // below.
                    return true;
                }
                else if(args[0].equalsIgnoreCase("setup")){                    
                    //If the user hasn't created a referral yet
                    if (ConfigFile.getCustomConfig(usersData).getString("referCode") == null){
                        //Sets the referral to their name
                        ConfigFile.getCustomConfig(usersData).set("referCode", sender.getName());
                        // Resets the counter at creation, so stats shows 0 rather than relying on
                        // an absent key.
                        ConfigFile.getCustomConfig(usersData).set("referrals", 0);
                        ConfigFile.saveCustomConfig(usersData);


                        ChatTools.sendTranslatedMessage(sender, "&c&l------- &4&l" + mainTopic + " Setup &c&l-------");
                        ChatTools.sendSemiTranslatedMessage(sender, "Your referral code has been successfully been created!");
                        ChatTools.sendSemiTranslatedMessage(sender, "Your referral code is: '/redeem " + ConfigFile.getCustomConfig(usersData).getString("referCode") + "'");
                        ChatTools.sendSemiTranslatedMessage(sender, "Tell your friends to type the command after they have read the rules and typed the accept rules command!");
                    }
                    else{
                        // Reached only when referCode already exists, so this test always passes
                        // here.
                        if (ConfigFile.getCustomConfig(usersData).getString("referCode") != null){
                            ChatTools.sendTranslatedMessage(sender, "You already have created your referral code!");
                            ChatTools.sendTranslatedMessage(sender, "&cType &4/redeem &cto see the redeem help page!");
                        }
                    }
                }
                else if(args[0].equalsIgnoreCase("stats")){
                    // Stats are shown only once a code exists, because both lines below read keys
                    // written by setup.
                    if ((ConfigFile.getCustomConfig(usersData).getString("referCode") != null)){
                        ChatTools.sendTranslatedMessage(sender, "&c&l------- &4&l" + mainTopic + " Stats &c&l-------");
                        ChatTools.sendSemiTranslatedMessage(sender, "&7Referral Code &f- &e'/redeem " + ConfigFile.getCustomConfig(usersData).getString("referCode") + "'");
                        ChatTools.sendSemiTranslatedMessage(sender, "&7Referrals &f- &e" + ConfigFile.getCustomConfig(usersData).getInt("referrals"));
                    }
                    else{
                        ChatTools.sendTranslatedMessage(sender, "&cType &4/redeem setup &cto setup your referrals!");
                    }
                }
                else{
                    // The argument is used as a file name, e.g. "Steve" gives
                    // plugins/Referral/userdata/Steve.yml.
                    String referral = Referral.userdataFolder + "/" + args[0] + ".yml";
                    File referralFile = new File(referral);

                    // Rejects names that escape the folder and players who never got a data file.
                    // For example, "../config" resolves to plugins/Referral/config.yml, whose
                    // parent is not the userdata folder.
                    if(!isInsideUserdataFolder(referral) || !referralFile.exists()){
                        ChatTools.sendTranslatedMessage(sender, "&cThe code '" + args[0] + "' does not exist!");
                        // In Bukkit, returning false also makes the server send the command's
                        // usage text.
                        return false;
                    }
                    else if(ConfigFile.getCustomConfig(usersData).getBoolean("acceptedRules") == false){
                        ChatTools.sendTranslatedMessage(sender, "&cBefore you can redeem a referral please read the rules!");
                    }
                    //Checks if the reffered player has setup referrals
                    else if(ConfigFile.getCustomConfig(referral).get("referCode") == null){
                        ChatTools.sendTranslatedMessage(sender, "&cThe user '" + args[0] + "' has not setup referrals!");
                    }
                    //Checks if the player tries to redeem their own code
                    else if(args[0].equalsIgnoreCase(sender.getName())){
                        ChatTools.sendTranslatedMessage(sender, "&cNice try, You can't redeem your own referral code!");
                    }
                    //If the user hasn't redeemed a referral yet
                    else if(!ConfigFile.getCustomConfig(usersData).getBoolean("usedReferral")){
                        ChatTools.sendTranslatedMessage(sender, "&cYou have sucessfully used a referral code!");
                        
                        //Marks the user as having used a referral
                        ConfigFile.getCustomConfig(usersData).set("usedReferral", true);
                        //Adds to the referral to referral holder
                        ConfigFile.getCustomConfig(referral).set("referrals", ConfigFile.getCustomConfig(referral).getInt("referrals") + 1);
                        
                        // Both files are written only after both changes, so each save carries its
                        // update.
                        ConfigFile.saveCustomConfig(usersData);
                        ConfigFile.saveCustomConfig(referral);
                    }
                }
                // A redeemer who has already used a referral falls through here with no message.
                return true;
            }
            else  if(args.length == 2){
                // Only "info" with a second word gets a reply; it echoes a usage line and changes
                // no data.
                if(args[0].equalsIgnoreCase("info")){
                    ChatTools.sendTranslatedMessage(sender, "&4Usage: &c/redeem info " + args[1]);
                }
                else{
                    ChatTools.sendTranslatedMessage(sender, "&cType &4/redeem &cto see the help page");
                }
            }
        }
        else {
            ChatTools.sendTranslatedMessage(sender, "&cYou do not have permission to perform this command.");
            return true;
        }
        // Reached for two arguments or for more than two, so Bukkit shows the usage text.
        return false;
    }

    //Checks that a data file lies directly in the userdata folder
    private static boolean isInsideUserdataFolder(String path) {
        try {
            File base = new File(Referral.userdataFolder).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }
}
