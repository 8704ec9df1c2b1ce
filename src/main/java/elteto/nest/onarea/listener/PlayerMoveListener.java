/*
 * Tracks which area each player stands in and shows or hides an action bar with the area's display
 * name when they cross area borders. Move events count only when the player enters a new block.
 * The first area from AreaManager that contains the destination is then compared with the area id
 * stored for that player's UUID. Entering, leaving or switching areas updates both the action bar
 * and the stored id. Quitting clears the stored id, the action bar state and the player's debug
 * mode.
 */
package elteto.nest.onarea.listener;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import elteto.nest.onarea.actionbar.ActionBarManager;
import elteto.nest.onarea.area.Area;
import elteto.nest.onarea.area.AreaManager;
import elteto.nest.onarea.debug.DebugModeManager;
import elteto.nest.onarea.lang.MessageManager;
import elteto.nest.onarea.lang.PlayerLocaleManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class PlayerMoveListener implements Listener {

    private final Plugin plugin;
    private final AreaManager areaManager;
    private final MessageManager messageManager;
    private final PlayerLocaleManager localeManager;
    private final ActionBarManager actionBar;

       /**
        * Maps a player UUID to the id of the area they were last seen in; no entry means outside
        * every area.
        */
       private final ConcurrentHashMap<UUID, String> currentAreas = new ConcurrentHashMap<>();

    public PlayerMoveListener(Plugin plugin,
                              AreaManager areaManager,
                              MessageManager messageManager,
                              PlayerLocaleManager localeManager,
                              ActionBarManager actionBar) {
        this.plugin = plugin;
        this.areaManager = areaManager;
        this.messageManager = messageManager;
        this.localeManager = localeManager;
        this.actionBar = actionBar;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
                // Only react when the player moves into a different block
                if (event.getFrom().getBlockX() == event.getTo().getBlockX()
                && event.getFrom().getBlockY() == event.getTo().getBlockY()
                && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        Area foundArea = null;
        // When areas overlap, the first one from getAreas that contains the destination wins, and
        // later areas are not checked.
        for (Area area : areaManager.getAreas()) {
            if (area.contains(event.getTo())) {
                foundArea = area;
                break;
            }
        }

        String lastAreaId = currentAreas.get(uuid);
        String newAreaId = (foundArea != null) ? foundArea.getId() : null;

                // Same id before and after, or null both times, matches no branch, so moving
                // around inside one area does not resend the bar.
                if (lastAreaId == null && newAreaId != null) {
                        actionBar.show(player, foundArea.getDisplayName());
            currentAreas.put(uuid, newAreaId);

                                } else if (lastAreaId != null && newAreaId == null) {
                        actionBar.hide(uuid, player);
            currentAreas.remove(uuid);

                                } else if (lastAreaId != null && !lastAreaId.equals(newAreaId)) {
                        actionBar.show(player, foundArea.getDisplayName());
            currentAreas.put(uuid, newAreaId);
        }
            }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

                // Dropping the player's state means a rejoining player starts outside all areas,
                // and no map entries are kept for offline players.
                actionBar.remove(uuid);
        currentAreas.remove(uuid);
        DebugModeManager.remove(player);
    }
}
