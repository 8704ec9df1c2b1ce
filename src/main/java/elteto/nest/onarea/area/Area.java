/*
 * Represents one box-shaped area by a world name and inclusive integer block bounds, plus an id
 * and a display name that can be changed. contains checks the world name first and then each block
 * coordinate against its bounds. The bounds are stored as given and are not sorted, so callers
 * must pass min ≤ max. If min is above max on any axis, contains returns false for every location.
 */
package elteto.nest.onarea.area;

import org.bukkit.Location;

/**
 * 1 つの直方体エリア。ワールド名と、両端を含むブロック座標の最小・最大で表す。
 */
public class Area {
    private final String id;
    /**
     * This is the only mutable field, and setDisplayName replaces it in place.
     */
    private String displayName;
    private final String worldName;
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    /**
     * コンストラクタ。座標は min ≤ max で渡すこと。
     */
    public Area(String id, String displayName, String worldName,
                int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.id = id;
        this.displayName = displayName;
        this.worldName = worldName;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /**
     * 指定位置がこのエリア内にあるか判定します。
     * ワールドが一致し、ブロック座標が各軸で min 以上 max 以下（両端を含む）なら true。
     * @param loc 判定する位置
     * @return エリア内なら true
     */
    public boolean contains(Location loc) {
        // The location must carry a world, because its name is read directly.
        if (!worldName.equals(loc.getWorld().getName())) return false;
        // getBlockX floors the coordinate, so x 10.9 is block 10 (inside 0..10), x 11 is outside,
        // and x -0.5 is block -1 (outside).
        int x = loc.getBlockX(), y = loc.getBlockY(), z = loc.getBlockZ();
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getWorldName() {
        return worldName;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMinZ() {
        return minZ;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getMaxZ() {
        return maxZ;
    }
}
