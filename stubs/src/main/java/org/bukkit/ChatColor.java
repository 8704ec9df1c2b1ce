// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit;

/** Stand-in for the Bukkit API: legacy chat colours, written with the section sign. */
public enum ChatColor {
    AQUA('b'), RED('c'), GOLD('6'), YELLOW('e'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate);
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
