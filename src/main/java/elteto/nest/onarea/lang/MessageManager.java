package elteto.nest.onarea.lang;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * 言語ファイルを管理するクラス。
 *
 * ── ロード ────────────────────────────────────────────────────────────────────
 *
 *   - load(String) を呼ぶとロケール単位のキャッシュにロードする
 *   - loadServer(String) はロードに加えてサーバーデフォルトのロケールを記録する
 *   - get(String locale, String key) でロケールを指定して取得する
 *
 * ── チャット送信について ──────────────────────────────────────────────────────
 *
 * プレイヤー向けには getFor を使う（プレイヤーのロケールを解決してから get を呼ぶ）。
 *   例: messageManager.getFor(player, localeManager, "command.create_success", "id", id)
 */
public class MessageManager {

    private final Plugin plugin;

    /**
     * ロケール別キャッシュ。
     * key: ロケール文字列（例: "ja", "en"）
     */
    private final Map<String, FileConfiguration> cache = new HashMap<>();

    /**
     * サーバーデフォルト言語設定。
     * loadServer() で設定される。
     */
    private String serverLocale = FALLBACK_LOCALE;

    /**
     * Also the last resort for get() when neither the requested nor the server locale is cached.
     */
    private static final String FALLBACK_LOCALE = "en";

    public MessageManager(Plugin plugin) {
        this.plugin = plugin;
    }

    // ── ロード ────────────────────────────────────────────────────────────────

    /**
     * 言語ファイルをロード・マイグレーションしてロケール別キャッシュに登録する。
     * 見つからない場合は FALLBACK_LOCALE をロードする。
     *
     * @param locale ロケール文字列（例: "ja", "en"）
     * @return ロードに成功した場合は true
     */
    public boolean load(String locale) {
        // Cached locales are not reloaded; changes on disk are picked up only by a new instance.
        if (cache.containsKey(locale)) return true;

        FileConfiguration loaded = loadConfig(locale);
        if (loaded != null) {
            cache.put(locale, loaded);
            return true;
        }

        if (!locale.equals(FALLBACK_LOCALE)) {
            plugin.getLogger().warning(
                    "Language file 'messages_" + locale + ".yml' not found. Falling back to '" + FALLBACK_LOCALE + "'.");
            // The recursion ends because the fallback call takes the branch below if "en" also
            // fails; the failed locale is not cached, so it is retried on every load.
            return load(FALLBACK_LOCALE);
        }

        plugin.getLogger().severe("No language files could be loaded!");
        return false;
    }

    /**
     * 言語ファイルを1件ロードし、成功した場合は serverLocale フィールドに記録する。
     * serverLocale は get(locale, key) のフォールバックに使用される。
     *
     * @param locale サーバーのデフォルト言語（例: "ja", "en"）
     * @return ロードに成功した場合は true
     */
    public boolean loadServer(String locale) {
        boolean success = load(locale);
        if (success) {
            // serverLocale stays unchanged on failure; when load fell back to "en", the requested
            // name is recorded even though only "en" is cached.
            serverLocale = locale;
        }
        return success;
    }

    // ── 取得（ロケール指定）────────────────────────────────────────────────────

    /**
     * ロケールを指定してメッセージを取得する。
     *
     * @param locale 使用するロケール文字列
     * @param key    メッセージキー
     * @return プレースホルダー未置換の文字列
     */
    public String get(String locale, String key) {
        FileConfiguration cfg = cache.get(locale);

        // フォールバック: serverLocale → FALLBACK_LOCALE
        if (cfg == null) cfg = cache.get(serverLocale);
        if (cfg == null) cfg = cache.get(FALLBACK_LOCALE);
        // With nothing loaded the raw key is shown, so callers always get a non-null string.
        if (cfg == null) return key; // どの言語もロードされていない場合はキーをそのまま返す

        // A missing key also returns the key itself, which then still goes through colour
        // translation.
        String raw = cfg.getString(key, key);
        return ChatColor.translateAlternateColorCodes('&', raw);
    }

    /**
     * ロケールを指定してメッセージを取得し、プレースホルダーを置換する。
     * replacements の個数が奇数の場合は置換せずに返す。
     *
     * @param locale       使用するロケール文字列
     * @param key          メッセージキー
     * @param replacements キーと置換値のペア（例: "name", "MyArea", "id", "1"）
     * @return プレースホルダーを置換した文字列
     */
    public String get(String locale, String key, String... replacements) {
        String message = get(locale, key);
        // An odd count would leave the last name without a value, so no replacement is done at
        // all.
        if (replacements.length % 2 != 0) return message;
        for (int i = 0; i < replacements.length; i += 2) {
            // Replacements run in order, so a value containing a later {name} is replaced again;
            // with "a","{b}","b","x" the text "{a}" becomes "x".
            message = message.replace("{" + replacements[i] + "}", replacements[i + 1]);
        }
        return message;
    }

    // ── 取得（プレイヤー指定）──────────────────────────────────────────────────

    /**
     * プレイヤーに適した言語でメッセージを取得する。
     * PlayerLocaleManager でロケールを解決してから get(locale, key) を呼ぶ。
     *
     * @param player        対象プレイヤー
     * @param localeManager ロケール解決に使うマネージャー
     * @param key           メッセージキー
     * @return プレースホルダー未置換の文字列
     */
    public String getFor(Player player, PlayerLocaleManager localeManager, String key) {
        String locale = localeManager.resolveLocale(player);
        // The resolved locale may not be cached yet, e.g. a client language nobody used before.
        load(locale);
        return get(locale, key);
    }

    /**
     * プレイヤーに適した言語でメッセージを取得し、プレースホルダーを置換する。
     *
     * @param player       対象プレイヤー
     * @param localeManager ロケール解決に使うマネージャー
     * @param key          メッセージキー
     * @param replacements キーと置換値のペア（例: "name", "MyArea", "id", "1"）
     * @return プレースホルダーを置換した文字列
     */
    public String getFor(Player player, PlayerLocaleManager localeManager, String key, String... replacements) {
        String locale = localeManager.resolveLocale(player);
        load(locale);
        return get(locale, key, replacements);
    }

    // ── ユーティリティ ────────────────────────────────────────────────────────

    /**
     * 指定ロケールがサポートされているか確認する。
     *
     * @param locale 確認するロケール文字列
     * @return ロードできる場合は true
     */
    public boolean isSupported(String locale) {
        // The empty string from extractLanguageCode lands here and is rejected.
        if (locale == null || locale.isEmpty()) return false;
        if (cache.containsKey(locale)) return true;
        String fileName = "messages_" + locale + ".yml";
        File local = new File(plugin.getDataFolder(), fileName);
        // Reports a locale as supported by file presence alone; whether the file parses is not
        // checked here.
        if (local.exists()) return true;
        try (InputStream stream = plugin.getResource(fileName)) {
            return stream != null;
        } catch (IOException e) {
            // Only close() throws here, so the bundled file was found.
            return true;
        }
    }

    /**
     * loadServer() で設定されたサーバーデフォルトロケールを返す。
     * 未設定の場合は初期値（"en"）を返す。
     *
     * @return サーバーデフォルトのロケール文字列
     */
    public String getServerLocale() {
        return serverLocale;
    }

    // ── 内部 ─────────────────────────────────────────────────────────────────

    private FileConfiguration loadConfig(String locale) {
        String fileName = "messages_" + locale + ".yml";
        File dataFile = new File(plugin.getDataFolder(), fileName);

        if (!dataFile.exists()) {
            try (InputStream stream = plugin.getResource(fileName)) {
                if (stream == null) return null;
            } catch (IOException ignored) {
                // Only close() throws here, so the bundled file was found and is copied below.
            }
            // Creates the data folder before saveResource writes into it.
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            // false keeps an existing file; here it only runs when the file is absent.
            plugin.saveResource(fileName, false);
        }

        // Migration runs after the copy, so a fresh copy from the jar is checked too.
        new LangMigrator(plugin).migrateIfNeeded(locale);

        return YamlConfiguration.loadConfiguration(dataFile);
    }
}
