/*
 * Rewrites outgoing action-bar text through ProtocolLib for players who have an area in the
 * merger. register listens only for the packet types the running server supports, and every send
 * is routed to handle. handle filters by packet type and, for chat and title packets, by subtype.
 * Each path turns the text into JSON, passes it to ActionBarMerger.merge, and on a non-null result
 * writes it into a shallow clone that replaces the event's packet. The helpers fall back between a
 * chat component field, a string field and a BaseComponent[] field, depending on where the packet
 * carries its text. adapter holds the listener between register and unregister.
 */
package elteto.nest.onarea.actionbar;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * ProtocolLib で送信アクションバー系パケットを書き換える（SET_ACTION_BAR_TEXT /
 * SYSTEM_CHAT overlay / CHAT GAME_INFO / TITLE ACTIONBAR）。結合は {@link ActionBarMerger} で行う。
 *
 * <p><b>重要:</b> このクラスは ProtocolLib のクラスを直接参照するため、ProtocolLib が有効な
 * 場合にのみ {@link ActionBarManager} から生成すること。
 */
public final class ProtocolLibInterceptor implements ActionBarInterceptor {

    private final Plugin plugin;
    private final ActionBarMerger merger;
    private final AtomicBoolean warned = new AtomicBoolean(false);
    private PacketAdapter adapter;

    public ProtocolLibInterceptor(Plugin plugin, ActionBarMerger merger) {
        this.plugin = plugin;
        this.merger = merger;
    }

    @Override
    public String getName() {
        return "ProtocolLib";
    }

    @Override
    public boolean register() {
        List<PacketType> types = new ArrayList<>();
        addIfSupported(types, PacketType.Play.Server.SET_ACTION_BAR_TEXT);
        addIfSupported(types, PacketType.Play.Server.SYSTEM_CHAT);         // overlay のみ対象
        addIfSupported(types, PacketType.Play.Server.CHAT);                // GAME_INFO のみ対象
        // タイトルパケットはアクションバー系（ACTIONBAR）だけ結合する。
        addIfSupported(types, PacketType.Play.Server.TITLE);
        // If none of the four types exists on this server, registration fails and the manager goes
        // on to PacketEvents or standalone.
        if (types.isEmpty()) {
            return false;
        }
        // The anonymous adapter only forwards to handle, so all filtering lives in one place.
        adapter = new PacketAdapter(plugin, ListenerPriority.HIGHEST, types) {
            @Override
            public void onPacketSending(PacketEvent event) {
                ProtocolLibInterceptor.this.handle(event);
            }
        };
        ProtocolLibrary.getProtocolManager().addPacketListener(adapter);
        return true;
    }

    @Override
    public void unregister() {
        if (adapter != null) {
            ProtocolLibrary.getProtocolManager().removePacketListener(adapter);
            // Clearing the field makes a repeated unregister do nothing.
            adapter = null;
        }
    }

    private static void addIfSupported(List<PacketType> list, PacketType type) {
        // Null or unsupported packet types are dropped, so the listener only asks for types the
        // running version has.
        if (type != null && type.isSupported()) {
            list.add(type);
        }
    }

    /** 送信パケットを処理する。対象外は触らずそのまま通す（overlay/ゲーム情報以外のチャットは対象外）。 */
    private void handle(PacketEvent event) {
        // Cancelled packets and temporary player objects are left alone, since no merged text
        // would reach anyone.
        if (event.isCancelled() || event.isPlayerTemporary()) return;
        Player player = event.getPlayer();
        if (player == null) return;
        final UUID uuid = player.getUniqueId();
        // Without an area for this player there is nothing to merge, so the packet passes through.
        if (!merger.hasArea(uuid)) return;

        try {
            PacketType type = event.getPacketType();
            if (type == PacketType.Play.Server.SET_ACTION_BAR_TEXT) {
                mergeComponent(event, uuid);
            } else if (type == PacketType.Play.Server.SYSTEM_CHAT) {
                if (isOverlay(event.getPacket())) {
                    mergeSystemChat(event, uuid);
                }
            } else if (type == PacketType.Play.Server.CHAT) {
                // readSafely gives null instead of throwing when the field is missing, so the
                // comparison is just false.
                if (event.getPacket().getChatTypes().readSafely(0) == EnumWrappers.ChatType.GAME_INFO) {
                    mergeLegacyChat(event, uuid);
                }
            } else if (type == PacketType.Play.Server.TITLE) {
                // タイトルはアクションバーだけ結合する（メイン/サブタイトルは触らない）。
                if (event.getPacket().getTitleActions().readSafely(0) == EnumWrappers.TitleAction.ACTIONBAR) {
                    mergeComponent(event, uuid);
                }
            }
        } catch (Throwable t) {
            // 失敗してもパケットはそのまま通す。初回のみ警告してログ洪水を避ける。
            if (warned.compareAndSet(false, true)) {
                plugin.getLogger().log(Level.WARNING,
                        "アクションバーの結合に失敗しました（以降の同種エラーは表示しません）。"
                                + "この環境では他プラグインとの結合が効かない可能性があります。", t);
            }
        }
    }

    /** 先頭のチャット成分フィールドを結合する。 */
    private void mergeComponent(PacketEvent event, UUID uuid) {
        PacketContainer packet = event.getPacket();
        StructureModifier<WrappedChatComponent> mod = packet.getChatComponents();
        // Packets with no chat component field are left unchanged.
        if (mod.size() == 0) return; // 成分フィールドが無い構造 → 触らない
        WrappedChatComponent comp = mod.readSafely(0);
        if (comp == null) return;
        // 元のパケットは書き換えず、複製に書き込んで差し替える。
        String merged = mergeJson(uuid, comp.getJson());
        if (merged != null) {
            // The clone is shallow, so only the first component slot of the copy differs from the
            // original.
            PacketContainer copy = packet.shallowClone();
            copy.getChatComponents().write(0, WrappedChatComponent.fromJson(merged));
            event.setPacket(copy);
        }
    }

    /** SYSTEM_CHAT（overlay）を結合する。成分フィールドが無ければ JSON 文字列フィールドを使う。 */
    private void mergeSystemChat(PacketEvent event, UUID uuid) {
        PacketContainer packet = event.getPacket();
        StructureModifier<WrappedChatComponent> comps = packet.getChatComponents();
        // A usable component field is preferred; the raw JSON string field is only used when the
        // component field is missing or null.
        if (comps.size() > 0 && comps.readSafely(0) != null) {
            mergeComponent(event, uuid);
            return;
        }
        StructureModifier<String> strings = packet.getStrings();
        if (strings.size() > 0) {
            String json = strings.readSafely(0);
            if (json == null) return;
            String merged = mergeJson(uuid, json);
            if (merged != null) {
                PacketContainer copy = packet.shallowClone();
                copy.getStrings().write(0, merged);
                event.setPacket(copy);
            }
        }
    }

    /** CHAT（GAME_INFO）を結合する。成分フィールドが無ければ BaseComponent[] フィールドを使う。 */
    private void mergeLegacyChat(PacketEvent event, UUID uuid) {
        PacketContainer packet = event.getPacket();
        StructureModifier<WrappedChatComponent> comps = packet.getChatComponents();
        WrappedChatComponent comp = comps.size() > 0 ? comps.readSafely(0) : null;
        if (comp != null) {
            mergeComponent(event, uuid);
            return;
        }
        // This is the last fallback, where the text is held as a BaseComponent array.
        StructureModifier<BaseComponent[]> bungee = packet.getSpecificModifier(BaseComponent[].class);
        BaseComponent[] arr = bungee.size() > 0 ? bungee.readSafely(0) : null;
        if (arr == null) return;
        // ComponentSerializer turns the array into JSON so that the merger sees the same format as
        // on the other paths.
        String merged = mergeJson(uuid, ComponentSerializer.toString(arr));
        if (merged != null) {
            PacketContainer copy = packet.shallowClone();
            // The merged JSON goes into the component slot and the array slot of the copy is
            // cleared, leaving the merged component as the copy's text.
            copy.getChatComponents().write(0, WrappedChatComponent.fromJson(merged));
            copy.getSpecificModifier(BaseComponent[].class).write(0, null);
            event.setPacket(copy);
        }
    }

    /** SYSTEM_CHAT の overlay を判定する（Boolean フィールド、無ければ整数フィールドの 2）。 */
    private static boolean isOverlay(PacketContainer packet) {
        // When a Boolean field exists, it alone decides; the integer field is only read when there
        // is no Boolean field, so an integer 1 gives false.
        StructureModifier<Boolean> bools = packet.getBooleans();
        if (bools.size() > 0) {
            Boolean b = bools.readSafely(0);
            return b != null && b;
        }
        StructureModifier<Integer> ints = packet.getIntegers();
        if (ints.size() > 0) {
            Integer i = ints.readSafely(0);
            return i != null && i == 2; // 2 = ACTION_BAR
        }
        return false;
    }

    /** JSON 行を {@link ActionBarMerger} で結合する。{@code null} なら書き換えない。 */
    private String mergeJson(UUID uuid, String json) {
        // A null result means the caller leaves the packet unchanged.
        return merger.merge(uuid, json);
    }
}
