/*
 * Shows an area name in a player's action bar, either once or on a repeating per-player task. The
 * constructor reads the config and decides between standalone sending and merged mode. Merged mode
 * is active only when a packet interceptor registered successfully, and that is exactly when
 * merger is non-null. In merged mode, show stores the text in the merger and sendRaw tags and
 * records each own send. The task polls shouldRefill every 5 ticks instead of resending
 * unconditionally every 20. hide and remove cancel the task and clear the merger state; shutdown
 * unregisters the interceptor and clears all state.
 */
package elteto.nest.onarea.actionbar;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import elteto.nest.onarea.scheduler.SchedulerWrapper;
import elteto.nest.onarea.scheduler.WrappedTask;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * プレイヤーのアクションバーにエリア名を表示する。
 *
 * <ul>
 *   <li>{@code keep-alive} 有効時はプレイヤーごとのタスクで定期的に再送する。</li>
 *   <li>ProtocolLib / PacketEvents が利用できれば {@link ActionBarInterceptor} による<b>結合モード</b>へ
 *       切り替わり、エリア表示と他プラグインの出力を1行に合成する。結合モードでは自分の送信に
 *       insertion（{@code onarea:own}）を付与する。</li>
 *   <li>ライブラリが利用できなければ従来の上書き送信（standalone）で動作する。</li>
 * </ul>
 */
public final class ActionBarManager {

    // 標準（結合なし）時の再送間隔、tick。
    private static final long RESEND_INTERVAL_TICKS = 20L;
    // 結合モードの定期チェック間隔、tick。
    private static final long POLL_INTERVAL_TICKS = 5L;
    // 結合モードで、最後の送信からこの時間が経過したら再送を検討する閾値、tick。
    private static final long REFILL_AFTER_TICKS = 30L;
    // 結合モードで、他プラグインの出力が途絶えたとみなすまでの時間、tick。
    private static final long FOREIGN_QUIET_TICKS = 70L;

    private final Plugin plugin;
    private final SchedulerWrapper scheduler;
    private final boolean keepAlive;
    private final boolean forceClearOnExit;
    /**
     * At most one repeating task per player UUID; startTask replaces the entry and cancelTask
     * removes it.
     */
    private final ConcurrentHashMap<UUID, WrappedTask> activeTasks = new ConcurrentHashMap<>();

    private ActionBarMerger merger; // null なら結合なし（従来の直接送信のみ）
    private ActionBarInterceptor interceptor; // 結合中のパケットインターセプター

    public ActionBarManager(Plugin plugin, SchedulerWrapper scheduler) {
        this.plugin = plugin;
        this.scheduler = scheduler;

        FileConfiguration cfg = plugin.getConfig();
        // The defaults are keep-alive on and force-clear off when the keys are absent.
        this.keepAlive = cfg.getBoolean("action-bar.keep-alive", true);
        this.forceClearOnExit = cfg.getBoolean("action-bar.force-clear-on-exit", false);
        // This runs last; merger and interceptor stay null unless setup finds a working provider.
        setupMerge(cfg);
    }

    /**
     * 結合方針のセットアップ。{@code action-bar.mode} で選ぶ: {@code standalone} は結合せず、
     * {@code merge} は結合を要求（見つからなければ警告して標準動作へ）、{@code auto}（既定）は
     * 利用できれば結合・無ければ情報ログを出して標準動作へ。
     */
    private void setupMerge(FileConfiguration cfg) {
        // The mode is trimmed and lowercased, so " Merge " becomes "merge".
        String mode = cfg.getString("action-bar.mode", "auto").trim().toLowerCase(Locale.ROOT);
        if (mode.equals("standalone")) {
            return; // 明示的に標準動作のみ
        }
        // An unknown value such as "on" is handled like auto, so merging is still attempted after
        // the warning.
        if (!mode.equals("auto") && !mode.equals("merge")) {
            plugin.getLogger().warning("action-bar.mode の値が不正です: " + mode + "（auto として扱います）");
            mode = "auto";
        }

        String provider = cfg.getString("action-bar.merge.provider", "auto").trim().toLowerCase(Locale.ROOT);
        // An unrecognised provider falls back to auto, which tries both libraries.
        if (!provider.equals("auto") && !provider.equals("protocollib") && !provider.equals("packetevents")) {
            plugin.getLogger().warning("action-bar.merge.provider の値が不正です: " + provider + "（auto として扱います）");
            provider = "auto";
        }
        // Only "prefix" in any case selects PREFIX; a missing key, a typo or any other value gives
        // SUFFIX.
        ActionBarMerger.Position position = "prefix".equalsIgnoreCase(cfg.getString("action-bar.merge.position", "suffix"))
                ? ActionBarMerger.Position.PREFIX
                : ActionBarMerger.Position.SUFFIX;
        // The separator is used as given, without trimming, and defaults to two spaces.
        String separator = cfg.getString("action-bar.merge.separator", "  ");

        ActionBarMerger m = new ActionBarMerger(position, separator);
        ActionBarInterceptor found = null;
        // Under auto, ProtocolLib is tried first, and PacketEvents only when ProtocolLib is absent
        // or failed; a named provider skips the other library.
        if (provider.equals("auto") || provider.equals("protocollib")) {
            found = tryCreate("protocollib", m);
        }
        if (found == null && (provider.equals("auto") || provider.equals("packetevents"))) {
            found = tryCreate("packetevents", m);
        }

        // With no interceptor, merger stays null, so show, hide and sendRaw all take the plain
        // overwrite path.
        if (found == null) {
            // merge 指定時は警告、auto では情報ログで標準動作に切り替えたことを知らせる。
            String hint = provider.equals("auto")
                    ? "ProtocolLib または PacketEvents が見つかりません"
                    : "指定された " + provider + " を利用できません";
            if (mode.equals("merge")) {
                plugin.getLogger().warning("[ActionBar] " + hint + "。従来の動作（standalone）で動作します。");
            } else {
                plugin.getLogger().info("[ActionBar] " + hint + "。従来の動作（standalone）で動作します。"
                        + "他プラグインとのアクションバー競合を避けたい場合は、いずれかを導入してください。");
            }
            return;
        }
        // The merger is assigned only after a successful register, so a non-null merger always
        // comes with a live interceptor.
        this.merger = m;
        this.interceptor = found;
        plugin.getLogger().info("[ActionBar] 結合モードで動作します（" + found.getName() + "）。");
    }

    /** 指定ライブラリのインターセプターを生成し登録を試みる。成功したものだけを返す。 */
    private ActionBarInterceptor tryCreate(String which, ActionBarMerger m) {
        PluginManager pm = plugin.getServer().getPluginManager();
        try {
            ActionBarInterceptor i;
            if (which.equals("protocollib")) {
                // The enabled check comes before construction, so the library-specific class is
                // only instantiated when its plugin is running.
                if (!pm.isPluginEnabled("ProtocolLib")) {
                    return null;
                }
                i = new ProtocolLibInterceptor(plugin, m);
            } else {
                // Both spellings of the PacketEvents plugin name are accepted.
                if (!pm.isPluginEnabled("packetevents") && !pm.isPluginEnabled("PacketEvents")) {
                    return null;
                }
                i = new PacketEventsInterceptor(plugin, m);
            }
            // A false from register yields null, which lets setupMerge try the next provider or
            // fall back.
            return i.register() ? i : null;
        } catch (Throwable t) {
            // 初期化に失敗しても（NoClassDefFoundError 等）プラグインの有効化は止めない。
            plugin.getLogger().warning("[ActionBar] " + which + " の初期化に失敗しました: " + t);
            return null;
        }
    }

    /**
     * アクションバーにエリア名の表示を開始する。keep-alive 有効時は定期的に再送する。
     */
    public void show(Player player, String displayName) {
        // '&' colour codes are translated first, for example "&aSpawn" becomes green "Spawn". This
        // translated string is both what the merger stores and what is sent.
        String colored = ChatColor.translateAlternateColorCodes('&', displayName);
        if (merger != null) {
            // The area is registered in the merger before the first send, so the interceptor
            // already treats this player as having an area.
            merger.setArea(player.getUniqueId(), colored);
        }
        if (keepAlive) {
            startTask(player, colored);
        } else {
            // Without keep-alive, the text is sent once on the caller's thread and nothing repeats
            // it.
            sendRaw(player, colored);
        }
    }

    /**
     * アクションバーの表示を止める（エリア離脱時）。
     *
     * @param uuid   プレイヤー UUID
     * @param player プレイヤー（null 可）。force-clear-on-exit 有効時にオンラインなら空文字を送る
     */
    public void hide(UUID uuid, Player player) {
        // The task is cancelled before the merger is cleared, so no periodic resend follows the
        // exit.
        cancelTask(uuid);
        if (merger != null) {
            merger.clear(uuid);
        }
        if (forceClearOnExit && player != null && player.isOnline()) {
            // 表示の残りをすぐに消したい場合のオプション。
            scheduler.runTaskForEntity(plugin, player, () -> sendRaw(player, ""));
        }
    }

    /** プレイヤー退出時の状態破棄（タスクと結合状態を消す）。 */
    public void remove(UUID uuid) {
        // Unlike hide, this never sends anything, because the player is leaving.
        cancelTask(uuid);
        if (merger != null) {
            merger.clear(uuid);
        }
    }

    /** プラグイン無効化時の後始末。インターセプターを解除し、結合状態を破棄する。 */
    public void shutdown() {
        if (interceptor != null) {
            // Throwable is caught so clearAll still runs if the library fails while unregistering;
            // nulling the field makes a second shutdown skip this block.
            try {
                interceptor.unregister();
            } catch (Throwable t) {
                plugin.getLogger().warning("[ActionBar] リスナーの解除に失敗しました: " + t);
            }
            interceptor = null;
        }
        if (merger != null) {
            merger.clearAll();
        }
    }

    private void startTask(Player player, String colored) {
        final UUID uuid = player.getUniqueId();
        final Runnable body;
        final long period;
        if (merger != null) {
            // 結合モード: 短い周期で確認し、再送が必要なときだけ送る。
            final ActionBarMerger m = merger;
            body = () -> {
                // Checked every 5 ticks with the 30-tick refill and 70-tick quiet thresholds, the
                // merger decides whether the own text needs sending again.
                if (m.shouldRefill(uuid, REFILL_AFTER_TICKS, FOREIGN_QUIET_TICKS)) {
                    sendRaw(player, colored);
                }
            };
            period = POLL_INTERVAL_TICKS;
        } else {
            // 従来動作: 毎 RESEND_INTERVAL_TICKS 無条件上書き。
            body = () -> sendRaw(player, colored);
            period = RESEND_INTERVAL_TICKS;
        }
        // compute replaces atomically: a second show for the same player cancels the old task and
        // schedules a new one, so one task is left. A delay of 0 makes the first send immediate.
        activeTasks.compute(uuid, (id, existing) -> {
            if (existing != null) existing.cancel();
            return scheduler.runTaskTimerForEntity(plugin, player, body, 0L, period);
        });
    }

    private void cancelTask(UUID uuid) {
        WrappedTask task = activeTasks.remove(uuid);
        if (task != null) {
            task.cancel();
        }
    }

    private void sendRaw(Player player, String coloredText) {
        TextComponent component = new TextComponent(coloredText);
        if (merger != null) {
            // 結合モードでは自分の送信を insertion で識別できるようにし、送信を記録する。
            component.setInsertion("onarea:own");
            // Records this send in the merger; shouldRefill measures the refill threshold from
            // such sends.
            merger.touch(player.getUniqueId());
        }
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, component);
    }
}
