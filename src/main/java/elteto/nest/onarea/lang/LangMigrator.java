package elteto.nest.onarea.lang;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * 言語ファイルのバージョン管理とマイグレーションを担当する。
 *
 * ── 使い方 ────────────────────────────────────────────────────────────────────
 *
 *   新しいキーを追加したとき:
 *     1. LATEST_VERSION をインクリメントする。
 *     2. migrate() の switch に新バージョンの case を追加し、変換処理を書く。
 *     3. jar 内の messages_ja.yml / messages_en.yml に lang-version: <新番号> を記述。
 *
 *   既存キーを変更したとき:
 *     同様に LATEST_VERSION を上げ、migrate() に変換処理を追加する。
 *
 *   バージョン付きの言語ファイルが不要になった場合:
 *     migrate() に何も書かなければ「バージョンを上げて新キーを補完するだけ」になる。
 */
public class LangMigrator {

    /**
     * 現在サポートしている言語ファイルの最新バージョン。
     * 言語ファイルにこの値より古い lang-version が書いてある場合にマイグレーションが実行される。
     */
    private static final int LATEST_VERSION = 1;

    private final Plugin plugin;

    public LangMigrator(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * plugins/<plugin>/messages_<locale>.yml のバージョンを確認し、必要であればマイグレーションを実行する。
     *
     * <ul>
     *   <li>ローカルファイルが存在しない場合: 何もせず false を返す（新規生成は MessageManager の責務）</li>
     *   <li>jar 内に同名ファイルが存在しない場合: 何もせず false を返す</li>
     *   <li>lang-version が LATEST_VERSION 以上の場合: 何もせず false を返す</li>
     *   <li>それ以外: マイグレーション実行後に true を返す（保存に失敗した場合は false）</li>
     * </ul>
     *
     * @param locale ロケール名（例: "ja", "en"）
     * @return マイグレーションを実行した場合は true、それ以外は false
     */
    public boolean migrateIfNeeded(String locale) {
        String fileName = "messages_" + locale + ".yml";
        File dataFile = new File(plugin.getDataFolder(), fileName);

        // Only existing local files are migrated; a missing one is created later from the jar
        // copy, which is already current.
        if (!dataFile.exists()) return false;

        FileConfiguration dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        // A file without lang-version counts as version 0 and is always migrated once.
        int currentVersion = dataConfig.getInt("lang-version", 0);

        if (currentVersion >= LATEST_VERSION) return false;

        // The jar copy is opened only once a migration is due; loadConfiguration closes it.
        InputStream jarStream = plugin.getResource(fileName);
        // Without a jar copy there is no source for missing keys, so the file is left alone.
        if (jarStream == null) return false;

        plugin.getLogger().info("[LangMigrator] messages_" + locale
                + ".yml を v" + currentVersion + " → v" + LATEST_VERSION + " へ更新します。");

        FileConfiguration jarConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(jarStream, StandardCharsets.UTF_8));

        // Key conversions run before the missing-key fill, so renamed keys are moved before jar
        // defaults could take their place.
        migrate(dataConfig, jarConfig, currentVersion);

        // jar にあってローカルに存在しないキーを補完する
        boolean changed = false;
        for (String key : jarConfig.getKeys(true)) {
            // Sections are skipped and only leaf values are copied, so an existing section keeps
            // its local children.
            if (jarConfig.isConfigurationSection(key)) continue;
            // Keys already present locally are never overwritten, keeping user edits.
            if (!dataConfig.contains(key)) {
                dataConfig.set(key, jarConfig.get(key));
                changed = true;
            }
        }

        // The version is raised even when no key changed, so the same file is not migrated again
        // on the next load.
        dataConfig.set("lang-version", LATEST_VERSION);

        try {
            dataConfig.save(dataFile);
            plugin.getLogger().info("[LangMigrator] messages_" + locale
                    + ".yml の更新が完了しました。"
                    + (changed ? "（不足キーを補完）" : "（バージョン番号のみ更新）"));
            return true;
        } catch (Exception e) {
            plugin.getLogger().severe("[LangMigrator] messages_" + locale
                    + ".yml の保存に失敗しました: " + e.getMessage());
            return false;
        }
    }

    /**
     * バージョン間の変換処理を実装する。
     * 既存キーの変換が必要な場合はここに case を追加する。
     *
     * バージョンを上げるだけで新キーを補完したい場合は case を追加しなくてよい。
     *
     * @param data       ローカルの FileConfiguration（直接編集する）
     * @param jar        jar 内の FileConfiguration（参照用・編集しない）
     * @param fromVersion マイグレーション前のバージョン
     */
    private void migrate(FileConfiguration data, FileConfiguration jar, int fromVersion) {
        // Only default exists, so every version currently falls through to no conversion.
        switch (fromVersion) {
            default:
                // 変換処理なし（バージョン番号の更新 + 不足キー補完のみ）
                break;
        }
    }
}
