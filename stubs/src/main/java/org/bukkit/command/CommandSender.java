// Stand-in for the Bukkit API (none is served here): the console or a player.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender {
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String node) {
        return Bukkit.getServer().hasPermission(this, node);
    }

    //Every message received is printed as [NAME] text
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + message);
    }
}
