// Stand-in for the Bukkit API (none is served here): colour code translation.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    //Turns altChar followed by a colour or format code into the section sign form
    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll(Pattern.quote(String.valueOf(altChar)) + "([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }
}
