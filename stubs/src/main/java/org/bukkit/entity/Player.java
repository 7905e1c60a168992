// Stand-in for the Bukkit API (none is served here): an online player.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public Player(String name) {
        super(name);
    }
}
