/*
 * Brings an existing config.yml in the plugin's data folder up to LATEST_VERSION. It copies in
 * leaf keys that the bundled config.yml has and the local file lacks, stamps config-version, saves
 * the file and reloads the plugin's configuration. It does nothing and returns false when the
 * local file is absent, when its version is already current or newer, or when the jar has no
 * config.yml. It returns true only after the save succeeds and the configuration has been
 * reloaded.
 */
package elteto.nest.onarea;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * config.yml のバージョン管理とマイグレーションを担当する。
 *
 * <p>{@link elteto.nest.onarea.lang.LangMigrator} と同じ規則: config-version（無ければ 0）が
 * LATEST_VERSION より古ければ、jar 内の config.yml にあってローカルに無いキーを補完し（既存キーは
 * 上書きしない）、バージョンを上げて保存し、プラグインの設定を再読み込みする。
 */
public class ConfigMigrator {

    /**
     * 現在の config.yml の最新バージョン。jar 内の config.yml の config-version と揃えること。
     */
    private static final int LATEST_VERSION = 1;

    /**
     * Supplies the data folder, the bundled resource, the logger and the configuration reload.
     */
    private final Plugin plugin;

    public ConfigMigrator(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * plugins/<plugin>/config.yml のバージョンを確認し、必要であればマイグレーションを実行する。
     *
     * @return マイグレーションを実行した場合は true、それ以外は false
     */
    public boolean migrateIfNeeded() {
        File dataFile = new File(plugin.getDataFolder(), "config.yml");
        if (!dataFile.exists()) return false;

        FileConfiguration dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        // A file without config-version counts as version 0, so with LATEST_VERSION 1 such a file
        // is always migrated.
        int currentVersion = dataConfig.getInt("config-version", 0);
        // A version above LATEST_VERSION is left alone as well.
        if (currentVersion >= LATEST_VERSION) return false;

        InputStream jarStream = plugin.getResource("config.yml");
        if (jarStream == null) return false;

        plugin.getLogger().info("[ConfigMigrator] config.yml を v" + currentVersion
                + " → v" + LATEST_VERSION + " へ更新します。");

        // loadConfiguration closes the jar stream.
        FileConfiguration jarConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(jarStream, StandardCharsets.UTF_8));

        // jar にあってローカルに存在しないキーだけを補完する（管理者の設定値は上書きしない）
        boolean changed = false;
        // getKeys(true) yields nested paths such as "action-bar.merge.position", so a missing leaf
        // is added even inside a section the admin already has.
        for (String key : jarConfig.getKeys(true)) {
            // Sections are skipped and only leaves are set, which creates the parent sections as
            // needed without replacing existing local values under them.
            if (jarConfig.isConfigurationSection(key) || dataConfig.contains(key)) continue;
            dataConfig.set(key, jarConfig.get(key));
            changed = true;
        }
        // The version is stamped even when no key was added, so the next start skips migration.
        dataConfig.set("config-version", LATEST_VERSION);

        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("[ConfigMigrator] config.yml の保存に失敗しました: " + e.getMessage());
            // The file on disk keeps its old version here, so the migration is tried again on the
            // next start.
            return false;
        }
        // The managers built after this read getConfig(), so it is reloaded from the saved file.
        plugin.reloadConfig();
        plugin.getLogger().info("[ConfigMigrator] config.yml の更新が完了しました。"
                + (changed ? "（不足キーを補完）" : "（バージョン番号のみ更新）"));
        return true;
    }
}
