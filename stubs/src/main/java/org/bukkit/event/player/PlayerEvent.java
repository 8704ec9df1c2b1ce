// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the Bukkit API: an event about one player. */
public abstract class PlayerEvent {

    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public final Player getPlayer() {
        return player;
    }
}
