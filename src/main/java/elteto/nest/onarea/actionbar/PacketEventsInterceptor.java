/*
 * Rewrites outgoing action bar text through PacketEvents for players who currently have an area in
 * the merger. A listener looks at three packet kinds: action bar packets, system chat packets
 * marked as overlay, and title packets with the set-action-bar action. For each, it takes the text
 * as a JSON string, passes it to ActionBarMerger.merge and writes back the result if it is
 * non-null. The packet is then flagged for re-encoding. register stores the listener handle in
 * registered, and unregister uses it to remove the listener.
 */
package elteto.nest.onarea.actionbar;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.event.PacketListenerCommon;
import com.github.retrooper.packetevents.event.PacketListenerPriority;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;
import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.util.adventure.AdventureSerializer;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerActionBar;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSystemChatMessage;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerTitle;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.plugin.Plugin;

/**
 * PacketEvents で送信アクションバー系パケットを書き換える。内容は JSON 文字列を介して
 * {@link ActionBarMerger} で結合する。
 *
 * <p><b>重要:</b> このクラスは PacketEvents のクラスを直接参照するため、PacketEvents が有効な
 * 場合にのみ {@link ActionBarManager} から生成すること。
 */
public final class PacketEventsInterceptor implements ActionBarInterceptor {

    private final Plugin plugin;
    private final ActionBarMerger merger;
    /**
     * Flips once, so only the first merge failure of this interceptor is logged, whatever the
     * packet type.
     */
    private final AtomicBoolean warned = new AtomicBoolean(false);
    private PacketListenerCommon registered;

    public PacketEventsInterceptor(Plugin plugin, ActionBarMerger merger) {
        this.plugin = plugin;
        this.merger = merger;
    }

    @Override
    public String getName() {
        return "PacketEvents";
    }

    @Override
    public boolean register() {
        // A null API means PacketEvents is not initialised; returning false lets the manager fall
        // back.
        if (PacketEvents.getAPI() == null) {
            return false;
        }
        // The returned handle is kept because unregister needs it; a null handle counts as
        // failure.
        registered = PacketEvents.getAPI().getEventManager().registerListener(new Listener());
        return registered != null;
    }

    @Override
    public void unregister() {
        // The API is checked again because PacketEvents may already be torn down when shutdown
        // runs.
        if (registered != null && PacketEvents.getAPI() != null) {
            PacketEvents.getAPI().getEventManager().unregisterListener(registered);
        }
        registered = null;
    }

    private final class Listener extends PacketListenerAbstract {
        Listener() {
            super(PacketListenerPriority.HIGHEST);
        }

        @Override
        public void onPacketSend(PacketSendEvent event) {
            PacketTypeCommon type = event.getPacketType();
            final boolean actionBar = type == PacketType.Play.Server.ACTION_BAR;
            final boolean system = type == PacketType.Play.Server.SYSTEM_CHAT_MESSAGE;
            final boolean title = type == PacketType.Play.Server.TITLE;
            // Every other packet type leaves right away, before any wrapper is built.
            if (!actionBar && !system && !title) {
                return;
            }

            User user = event.getUser();
            UUID uuid = user == null ? null : user.getUUID();
            // Players without an area, or packets without a user, pass through untouched.
            if (uuid == null || !merger.hasArea(uuid)) {
                return;
            }

            try {
                if (actionBar) {
                    WrapperPlayServerActionBar w = new WrapperPlayServerActionBar(event);
                    Component text = w.getActionBarText();
                    if (text == null) return;
                    // Component を JSON に変換して結合し、結果を Component に戻す。
                    String merged = mergeJson(uuid, AdventureSerializer.toJson(text));
                    if (merged != null) {
                        w.setActionBarText(AdventureSerializer.parseComponent(merged));
                        // Without markForReEncode the changes made through the wrapper would not
                        // replace the original packet bytes.
                        event.markForReEncode(true);
                    }
                } else if (system) {
                    WrapperPlayServerSystemChatMessage w = new WrapperPlayServerSystemChatMessage(event);
                    if (!w.isOverlay()) return; // overlay でなければ chat 行（対象外）
                    String merged = mergeJson(uuid, w.getMessageJson());
                    if (merged != null) {
                        w.setMessageJson(merged);
                        event.markForReEncode(true);
                    }
                } else {
                    // title パケット: アクションバー設定のアクションだけを対象にする。
                    WrapperPlayServerTitle w = new WrapperPlayServerTitle(event);
                    // Main title and subtitle actions are not touched.
                    if (w.getAction() != WrapperPlayServerTitle.TitleAction.SET_ACTION_BAR) return;
                    String merged = mergeJson(uuid, w.getActionBarJson());
                    if (merged != null) {
                        w.setActionBarJson(merged);
                        event.markForReEncode(true);
                    }
                }
            } catch (Throwable t) {
                // 失敗してもパケットはそのまま通す。警告は初回のみ。
                if (warned.compareAndSet(false, true)) {
                    plugin.getLogger().log(Level.WARNING,
                            "アクションバーの結合に失敗しました（以降の同種エラーは表示しません）。"
                                    + "この環境では他プラグインとの結合が効かない可能性があります。", t);
                }
            }
        }
    }

    /** JSON 行を {@link ActionBarMerger} で結合する。{@code null} なら書き換えない。 */
    private String mergeJson(UUID uuid, String json) {
        // Shared by all three packet kinds, so each gives the merger the same JSON form of the
        // text.
        return merger.merge(uuid, json);
    }
}
