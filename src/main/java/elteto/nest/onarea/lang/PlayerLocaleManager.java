/*
 * Works out which language code a player's messages should use and keeps per-player overrides in
 * players.yml in the plugin data folder. The constructor reads that file into an in-memory map
 * keyed by UUID. resolveLocale consults that map first, then the client, config and JVM languages,
 * asking MessageManager.isSupported about each of these candidates. setLocale updates both the map
 * and the YAML tree and then writes the whole file at once.
 */
package elteto.nest.onarea.lang;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * プレイヤーごとの言語設定を管理するクラス。
 * 言語の解決優先順位:
 *   1. setLocale で保存されたプレイヤー個別設定
 *   2. Minecraft クライアントの言語設定（player.getLocale()）
 *   3. config.yml の language 設定値
 *   4. サーバーのデフォルト言語（java.util.Locale.getDefault()）
 *   5. "en"（フォールバック）
 *
 * プレイヤー個別設定は players.yml に保存される:
 *   players:
 *     <UUID>:
 *       locale: ja
 */
public class PlayerLocaleManager {

    private final Plugin plugin;
    private final MessageManager messageManager;

    /** 個別設定されたプレイヤーのロケールキャッシュ */
    private final Map<UUID, String> playerLocales = new HashMap<>();

    private final File file;
    /**
     * Stays null until players.yml exists at load time or setLocale is first called.
     */
    private FileConfiguration config;

    public PlayerLocaleManager(Plugin plugin, MessageManager messageManager) {
        this.plugin = plugin;
        this.messageManager = messageManager;
        this.file = new File(plugin.getDataFolder(), "players.yml");
        // Loading here makes saved overrides visible to the first resolveLocale call.
        load();
    }

    /**
     * プレイヤーの言語ロケールを解決して返す。
     * 返ったロケールは MessageManager.get(locale, key) / getFor(player, ...) に渡す。
     *
     * @param player 対象プレイヤー
     * @return プレイヤーに適した言語ロケール文字列
     */
    public String resolveLocale(Player player) {
        // 1. プレイヤー個別設定
        String manual = playerLocales.get(player.getUniqueId());
        // A manual choice is returned without an isSupported check, so MessageManager.load falls
        // back if the file for it is missing.
        if (manual != null) return manual;

        // 2. クライアント言語設定（サポートされている場合のみ採用）
        String clientLocale = extractLanguageCode(player.getLocale());
        // A missing client locale becomes "", which isSupported rejects, so resolution moves on.
        if (messageManager.isSupported(clientLocale)) return clientLocale;

        // 3. サーバー config.yml の language 設定
        String serverLocale = plugin.getConfig().getString("language", "auto");
        // "auto" is matched without regard to case and means the config should not pick a
        // language.
        if (!"auto".equalsIgnoreCase(serverLocale) && messageManager.isSupported(serverLocale)) {
            return serverLocale;
        }

        // 4. サーバーの JVM デフォルトロケール
        String jvmLocale = Locale.getDefault().getLanguage();
        // getLanguage gives a lowercase code such as "ja", matching the messages_<code>.yml
        // naming.
        if (messageManager.isSupported(jvmLocale)) return jvmLocale;

        // 5. フォールバック
        return "en";
    }

    /**
     * プレイヤーの言語設定を変更して players.yml に保存する。
     *
     * @param player 対象プレイヤー
     * @param locale 設定するロケール文字列（null の場合は削除してデフォルトに戻す）
     */
    public void setLocale(Player player, String locale) {
        UUID uuid = player.getUniqueId();
        // Created lazily when players.yml did not exist at load.
        if (config == null) config = new YamlConfiguration();
        if (locale == null) {
            playerLocales.remove(uuid);
            // Setting a path to null removes it from the Bukkit configuration tree.
            config.set("players." + uuid + ".locale", null);
        } else {
            playerLocales.put(uuid, locale);
            config.set("players." + uuid + ".locale", locale);
        }
        // The file is written on every change.
        save();
    }

    /**
     * プレイヤーに個別言語設定があるかどうかを返す。
     *
     * @param player 対象プレイヤー
     * @return 個別設定がある場合は true
     */
    public boolean hasManualLocale(Player player) {
        // Only the stored override counts, not the locale that resolveLocale would return.
        return playerLocales.containsKey(player.getUniqueId());
    }

    // ── 内部 ─────────────────────────────────────────────────────────────────

    private void load() {
        playerLocales.clear();
        if (!file.exists()) return;
        config = YamlConfiguration.loadConfiguration(file);
        // Without a players section the map stays empty.
        if (!config.contains("players")) return;
        // getKeys(false) yields only the direct children, which are the UUID strings.
        for (String uuidStr : config.getConfigurationSection("players").getKeys(false)) {
            String locale = config.getString("players." + uuidStr + ".locale");
            if (locale != null) {
                try {
                    // Keys that are not valid UUIDs are skipped but stay in the tree and are
                    // written back on save.
                    playerLocales.put(UUID.fromString(uuidStr), locale);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    private void save() {
        if (config == null) config = new YamlConfiguration();
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed write is only logged; the map already holds the new value, so it still
            // applies in memory.
            plugin.getLogger().severe("players.yml の保存に失敗しました: " + e.getMessage());
        }
    }

    /**
     * Minecraft のロケール文字列（例: "ja_jp"）から言語コード（例: "ja"）を抽出する。
     *
     * @param minecraftLocale Minecraft クライアントのロケール文字列
     * @return 言語コード部分（例: "ja"）
     */
    private String extractLanguageCode(String minecraftLocale) {
        if (minecraftLocale == null || minecraftLocale.isEmpty()) return "";
        // "ja_jp" becomes "ja" and "en-US" becomes "en", splitting on either underscore or hyphen.
        return minecraftLocale.split("[_\\-]")[0].toLowerCase();
    }
}
