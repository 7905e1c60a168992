// Stand-in for the Bukkit API (none is served here): the static access to the running server.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static void dispatchCommand(CommandSender sender, String commandLine) {
        server.dispatch(sender, commandLine);
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    //Sends the message to every online player and the console
    public static void broadcastMessage(String message) {
        for (Player p : server.players.values()) {
            p.sendMessage(message);
        }
        server.console.sendMessage(message);
    }
}
