// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** Stand-in for the Bukkit API: an online player, implemented by the stand-in server in stubs/. */
public interface Player extends CommandSender {

    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    String getLocale();

    boolean isOnline();

    void spawnParticle(Particle particle, Location location, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);

    Spigot spigot();

    /** Spigot's additions: chat components, here the action bar. */
    class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
