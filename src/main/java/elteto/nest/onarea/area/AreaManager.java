/*
 * Keeps an in-memory map of areas keyed by lower-cased ID and mirrors it to areas.yml in the
 * plugin's data folder. loadAreas rebuilds the map from the file. Each change through addArea or
 * removeArea writes the whole map back through saveAreas, so after a successful save the file
 * holds the full current set. Lookups lower-case the ID, which makes them case-insensitive, while
 * the file keeps each area's ID in its own case. The loaded YAML object is kept and reused by
 * later saves.
 */
package elteto.nest.onarea.area;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * エリア情報の読み込み・保存・管理を担当するクラス。
 * 設定ファイル(areas.yml)からエリアを読み込み、YAMLとして保存する。
 */
public class AreaManager {
    private final Plugin plugin;
    /**
     * Keys are lower-cased IDs, while the values keep the ID as given; for example "Spawn" is
     * stored under "spawn" and saved as areas.Spawn.
     */
    private final Map<String, Area> areaMap;
    private final File file;
    /**
     * Stays null until loadAreas reaches its load step; if it is still null, saveAreas starts from
     * an empty YAML object instead.
     */
    private FileConfiguration config;

    /**
     * コンストラクタ。
     * @param plugin プラグインインスタンス
     */
    public AreaManager(Plugin plugin) {
        this.plugin = plugin;
        this.areaMap = new HashMap<>();
        this.file = new File(plugin.getDataFolder(), "areas.yml");
    }

    /**
     * areas.yml からすべてのエリアを読み込みます。
     */
    public void loadAreas() {
        // Clearing first means areas that have vanished from the file do not survive a reload.
        areaMap.clear();

        // ファイルが存在しない場合は作成
        if (!file.exists()) {
            plugin.getDataFolder().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("areas.yml の作成に失敗しました。");
                // When the file cannot be created, the map stays empty and config stays null.
                return;
            }
        }

        config = YamlConfiguration.loadConfiguration(file);

        // "areas" セクションが存在しない場合はスキップ
        if (!config.contains("areas")) return;

        // 各エリアのIDを取得してループ
        for (String id : config.getConfigurationSection("areas").getKeys(false)) {
            String path = "areas." + id + ".";

            // 各パラメータの取得
            String displayName = config.getString(path + "displayName");
            String worldName = config.getString(path + "worldName");
            // Missing numeric keys read as 0 and missing strings as null, so a partly written
            // entry still loads.
            int minX = config.getInt(path + "minX");
            int minY = config.getInt(path + "minY");
            int minZ = config.getInt(path + "minZ");
            int maxX = config.getInt(path + "maxX");
            int maxY = config.getInt(path + "maxY");
            int maxZ = config.getInt(path + "maxZ");

            // Area オブジェクトを生成して保持
            Area area = new Area(id, displayName, worldName, minX, minY, minZ, maxX, maxY, maxZ);
            areaMap.put(id.toLowerCase(), area);
        }
    }

    /**
     * 現在メモリにあるすべてのエリアを areas.yml に保存します。
     */
    public void saveAreas() {
        if (config == null) {
            config = new YamlConfiguration();
        }

        // 一旦全エリア情報をクリアして上書き準備
        config.set("areas", null);

        // The areas section was removed just before this loop, so deleted areas are dropped while
        // other top-level keys in the loaded file are kept.
        for (Area area : areaMap.values()) {
            String path = "areas." + area.getId() + ".";
            config.set(path + "displayName", area.getDisplayName());
            config.set(path + "worldName", area.getWorldName());
            config.set(path + "minX", area.getMinX());
            config.set(path + "minY", area.getMinY());
            config.set(path + "minZ", area.getMinZ());
            config.set(path + "maxX", area.getMaxX());
            config.set(path + "maxY", area.getMaxY());
            config.set(path + "maxZ", area.getMaxZ());
        }

        try {
            config.save(file);
        } catch (IOException e) {
            // The failure is only logged, and the in-memory map keeps the change.
            plugin.getLogger().severe("areas.yml の保存に失敗しました。");
        }
    }

    /**
     * 新しいエリアをマネージャーに追加し、即座に保存します。
     * @param area 追加するエリアオブジェクト
     */
    public void addArea(Area area) {
        areaMap.put(area.getId().toLowerCase(), area);
        saveAreas();
    }

    /**
     * 指定されたIDのエリアを削除し、即座に保存します。
     * @param id 削除するエリアのID
     */
    public void removeArea(String id) {
        areaMap.remove(id.toLowerCase());
        saveAreas();
    }

    /**
     * 指定されたIDに対応するエリアを取得します。
     * IDの大文字小文字は区別しません。
     * @param id エリアID
     * @return 該当するエリア。存在しない場合はnull
     */
    public Area getArea(String id) {
        return areaMap.get(id.toLowerCase());
    }

    /**
     * 現在登録されているすべてのエリアを取得します。
     * @return エリアのコレクション
     */
    public Collection<Area> getAreas() {
        // Returns the map's live values view, so later additions and removals show through it.
        return areaMap.values();
    }

    /**
     * 指定されたIDのエリアが既に存在するか確認します。
     * @param id エリアID
     * @return 存在する場合はtrue、しない場合はfalse
     */
    public boolean exists(String id) {
        return areaMap.containsKey(id.toLowerCase());
    }
}
