/*
 * Once started, a repeating global task runs every 20 ticks and visits each online player who has
 * debug mode enabled. For each area whose world is loaded and is also the player's current world,
 * it draws the twelve edges of the area's box as END_ROD particles sent only to that player. start
 * and stop share the single renderTask handle, so calling start while a task exists does nothing,
 * and stop cancels the task and clears the handle.
 */
package elteto.nest.onarea.debug;

import java.util.Collection;

import elteto.nest.onarea.area.Area;
import elteto.nest.onarea.area.AreaManager;
import elteto.nest.onarea.scheduler.SchedulerWrapper;
import elteto.nest.onarea.scheduler.WrappedTask;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * エリアの境界を END_ROD パーティクルで可視化するレンダラ。
 * デバッグモードの管理は {@link DebugModeManager} に委譲する。
 * グローバルスケジューラで定期実行し、プレイヤーごとに Particle を送信する。
 */
public class AreaDebugRenderer {

    /**
     * Distance in blocks between neighbouring particles along an edge.
     */
    private static final double STEP = 0.25;
    private static final long RENDER_INTERVAL_TICKS = 20L;

    private final Plugin plugin;
    private final AreaManager areaManager;
    private final SchedulerWrapper scheduler;
    private WrappedTask renderTask = null;

    public AreaDebugRenderer(Plugin plugin, AreaManager areaManager, SchedulerWrapper scheduler) {
        this.plugin = plugin;
        this.areaManager = areaManager;
        this.scheduler = scheduler;
    }

    public void start() {
        if (renderTask != null) return;
        // An initial delay of 0 makes the first outline appear at once instead of after one
        // interval.
        renderTask = scheduler.runTaskTimerGlobal(plugin, this::renderAll, 0L, RENDER_INTERVAL_TICKS);
    }

    public void stop() {
        if (renderTask != null) {
            renderTask.cancel();
            renderTask = null;
        }
    }

    public boolean isRunning() {
        return renderTask != null;
    }

    private void renderAll() {
        Collection<Area> areas = areaManager.getAreas();
        // With no areas there is nothing to draw, so the player loop is skipped.
        if (areas.isEmpty()) return;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!DebugModeManager.isEnabled(player)) continue;
            for (Area area : areas) {
                World world = Bukkit.getWorld(area.getWorldName());
                // Bukkit.getWorld returns null when no world with that name is loaded, and
                // particles go only to players standing in the area's world.
                if (world == null || !player.getWorld().equals(world)) continue;
                renderAreaEdges(player, world, area);
            }
        }
    }

    private void renderAreaEdges(Player player, World world, Area area) {
        double x0 = area.getMinX();
        double y0 = area.getMinY();
        double z0 = area.getMinZ();
        // Adding 1 puts the box on the far face of the max block, so minX 0 and maxX 2 give an
        // edge from 0 to 3, three blocks wide.
        double x1 = area.getMaxX() + 1.0;
        double y1 = area.getMaxY() + 1.0;
        double z1 = area.getMaxZ() + 1.0;
        // The first four calls trace the bottom rectangle at y0, the next four the top at y1, and
        // the last four the vertical corner edges.
        spawnEdge(player, world, x0, y0, z0, x1, y0, z0);
        spawnEdge(player, world, x0, y0, z1, x1, y0, z1);
        spawnEdge(player, world, x0, y0, z0, x0, y0, z1);
        spawnEdge(player, world, x1, y0, z0, x1, y0, z1);
        spawnEdge(player, world, x0, y1, z0, x1, y1, z0);
        spawnEdge(player, world, x0, y1, z1, x1, y1, z1);
        spawnEdge(player, world, x0, y1, z0, x0, y1, z1);
        spawnEdge(player, world, x1, y1, z0, x1, y1, z1);
        spawnEdge(player, world, x0, y0, z0, x0, y1, z0);
        spawnEdge(player, world, x1, y0, z0, x1, y1, z0);
        spawnEdge(player, world, x0, y0, z1, x0, y1, z1);
        spawnEdge(player, world, x1, y0, z1, x1, y1, z1);
    }

    private void spawnEdge(Player player, World world,
                           double x0, double y0, double z0,
                           double x1, double y1, double z1) {
        double dx = x1 - x0;
        double dy = y1 - y0;
        double dz = z1 - z0;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // This guard stops the division by length below from dividing by zero.
        if (length == 0) return;
        // For a length of 3 this gives 12 steps and 13 particles, at 0, 0.25 and so on up to 3.
        int steps = (int) Math.ceil(length / STEP);
        double ux = (dx / length) * STEP;
        double uy = (dy / length) * STEP;
        double uz = (dz / length) * STEP;
        for (int i = 0; i <= steps; i++) {
            double px = x0 + ux * i;
            double py = y0 + uy * i;
            double pz = z0 + uz * i;
            // ceil can overshoot, so the last point is pinned to the end; for length 1.1,
            // ceil(4.4) is 5 and 5 × 0.25 = 1.25, which lies past the edge.
            if (i == steps) {
                px = x1;
                py = y1;
                pz = z1;
            }
            Location loc = new Location(world, px, py, pz);
            try {
                // A failure drops only this particle, and the loop goes on with the rest of the
                // edge.
                player.spawnParticle(Particle.END_ROD, loc, 1, 0, 0, 0, 0);
            } catch (NoSuchFieldError | Exception ignored) {
            }
        }
    }
}
