// Stand-in server for trying and testing the plug-in (see README).
package standin;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in server: Folia's entity scheduler (of one player) and global region scheduler (owner
 * null), with the members that the plug-in reaches by reflection. Delays and periods below 1 are
 * refused as Folia does; a player's tasks end with the player, whose retired callbacks then run.
 */
public final class FoliaScheduler {

    private final StandInServer server;
    private final StandInPlayer owner;

    FoliaScheduler(StandInServer server, StandInPlayer owner) {
        this.server = server;
        this.owner = owner;
    }

    public Task runAtFixedRate(Plugin plugin, Consumer<Task> task, Runnable retired, long initialDelayTicks, long periodTicks) {
        if (initialDelayTicks < 1 || periodTicks < 1) {
            throw new IllegalArgumentException("Delay and period ticks may not be <= 0");
        }
        return server.schedule(task, initialDelayTicks, periodTicks, owner, retired);
    }

    public Task run(Plugin plugin, Consumer<Task> task, Runnable retired) {
        return server.schedule(task, 1, 0, owner, retired);
    }

    public Task runAtFixedRate(Plugin plugin, Consumer<Task> task, long initialDelayTicks, long periodTicks) {
        return runAtFixedRate(plugin, task, null, initialDelayTicks, periodTicks);
    }
}
