package velrito.plugins.referral.utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Console logging and messages with '&' colour codes translated.
 */
public class ChatTools {
    //Stands in front of translated messages, set from the config's prefix
    public static String messagePrefix = "";

    //Logs a console line naming the plugin
    public static void Logger(String message) {
        Bukkit.getConsoleSender().sendMessage("[Referral] " + message);
    }

    //Sends the prefix and the translated message
    public static void sendTranslatedMessage(CommandSender sender, String message) {
        sender.sendMessage(messagePrefix + ChatColor.translateAlternateColorCodes('&', message));
    }

    //Sends the translated message without the prefix
    public static void sendSemiTranslatedMessage(CommandSender sender, String message) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    //Broadcasts the translated message without the prefix
    public static void sendSemiTranslatedBroadcastMessage(String message) {
        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', message));
    }
}
