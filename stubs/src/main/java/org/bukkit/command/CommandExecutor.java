// Stand-in for the Bukkit API (none is served here).
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
