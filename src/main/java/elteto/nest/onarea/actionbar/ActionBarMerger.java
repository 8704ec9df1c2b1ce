package elteto.nest.onarea.actionbar;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

/**
 * プレイヤーごとのエリア表示を保持し、他プラグインのアクションバー出力（JSON）と 1 行に結合する。
 *
 * <p>{@link ProtocolLibInterceptor} / {@link PacketEventsInterceptor} がパケット送信時に {@link #merge} を、
 * {@link ActionBarManager} が定期チェックで {@link #shouldRefill} を呼ぶ。時間は 1 tick = 50 ms として
 * 実時間で測る。
 */
public final class ActionBarMerger {

    /** エリア表示を他プラグインの出力の前（PREFIX）に置くか後ろ（SUFFIX）に置くか。 */
    public enum Position { PREFIX, SUFFIX }

    // 自分の送信に付ける insertion。ActionBarManager.sendRaw と同じ値。
    private static final String OWN_INSERTION = "onarea:own";
    private static final long TICK_MILLIS = 50L;

    private final Position position;
    private final String separator;
    private final Map<UUID, String> areas = new ConcurrentHashMap<>();
    // A missing entry means "never": no own send since setArea, or no foreign output seen.
    private final Map<UUID, Long> lastOwnSend = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastForeign = new ConcurrentHashMap<>();

    public ActionBarMerger(Position position, String separator) {
        this.position = position;
        this.separator = separator;
    }

    /** 現在のエリア表示（色コード変換済み）を記録し、次のチェックですぐ送れるよう未送信扱いにする。 */
    public void setArea(UUID uuid, String coloredText) {
        areas.put(uuid, coloredText);
        lastOwnSend.remove(uuid);
    }

    public boolean hasArea(UUID uuid) {
        return areas.containsKey(uuid);
    }

    /** プレイヤーの結合状態をすべて破棄する。 */
    public void clear(UUID uuid) {
        areas.remove(uuid);
        lastOwnSend.remove(uuid);
        lastForeign.remove(uuid);
    }

    public void clearAll() {
        areas.clear();
        lastOwnSend.clear();
        lastForeign.clear();
    }

    /** 自分がアクションバーを送信した時刻を記録する。 */
    public void touch(UUID uuid) {
        lastOwnSend.put(uuid, System.currentTimeMillis());
    }

    /**
     * 他プラグインの出力 JSON にエリア表示を結合した JSON を返す。
     *
     * @return 結合後の JSON。エリア外のプレイヤー、または自分の送信なら {@code null}（パケットはそのまま）
     */
    public String merge(UUID uuid, String json) {
        String area = areas.get(uuid);
        if (area == null) {
            return null;
        }
        BaseComponent foreign = ComponentSerializer.deserialize(json);
        if (OWN_INSERTION.equals(foreign.getInsertion())) {
            return null;
        }
        lastForeign.put(uuid, System.currentTimeMillis());
        // The parts are siblings under an empty root, so the foreign formatting does not reach the
        // separator or the area text, which keep their own § codes.
        TextComponent merged = new TextComponent("");
        BaseComponent areaPart = new TextComponent(area);
        merged.addExtra(position == Position.PREFIX ? areaPart : foreign);
        merged.addExtra(new TextComponent(separator));
        merged.addExtra(position == Position.PREFIX ? foreign : areaPart);
        return ComponentSerializer.toString(merged);
    }

    /**
     * エリア表示を再送すべきかを返す。自分の最後の送信から refillAfterTicks 以上（setArea 後未送信なら即）、
     * かつ他プラグインの最後の出力から foreignQuietTicks 以上（出力が無ければ即）経過していれば true。
     */
    public boolean shouldRefill(UUID uuid, long refillAfterTicks, long foreignQuietTicks) {
        return areas.containsKey(uuid)
                && ticksSince(lastOwnSend.get(uuid)) >= refillAfterTicks
                && ticksSince(lastForeign.get(uuid)) >= foreignQuietTicks;
    }

    private static long ticksSince(Long millis) {
        return millis == null ? Long.MAX_VALUE : (System.currentTimeMillis() - millis) / TICK_MILLIS;
    }
}
