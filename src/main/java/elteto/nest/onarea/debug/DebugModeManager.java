package elteto.nest.onarea.debug;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * デバッグモード（エリア境界の可視化）を有効にしているプレイヤーを管理するユーティリティクラス。
 * トグル操作をここに集約し、
 * {@link AreaDebugRenderer} はこのクラスを参照するだけにする。
 */
public class DebugModeManager {

    private DebugModeManager() {}

    /**
     * Backed by a ConcurrentHashMap so the render task and command handlers can read and write it
     * without extra locking.
     */
    private static final Set<UUID> debugPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * プレイヤーのデバッグモードをトグルする。
     *
     * @param player 対象プレイヤー
     * @return 有効化された場合 {@code true}、無効化された場合 {@code false}
     */
    public static boolean toggle(Player player) {
        // Keyed by UUID, so the setting outlives the Player object and persists across a rejoin
        // until remove() is called.
        UUID uuid = player.getUniqueId();
        // The contains-then-change pair is not atomic; two toggles at once for the same player may
        // both see the same state.
        if (debugPlayers.contains(uuid)) {
            debugPlayers.remove(uuid);
            return false;
        } else {
            debugPlayers.add(uuid);
            return true;
        }
    }

    /**
     * 指定プレイヤーがデバッグモードを有効にしているか返す。
     *
     * @param player 対象プレイヤー
     * @return 有効であれば {@code true}
     */
    public static boolean isEnabled(Player player) {
        return debugPlayers.contains(player.getUniqueId());
    }

    /**
     * 指定プレイヤーのデバッグモードを削除する。
     *
     * @param player 対象プレイヤー
     */
    public static void remove(Player player) {
        debugPlayers.remove(player.getUniqueId());
    }

    /**
     * デバッグモードが有効なプレイヤーが一人もいない場合 {@code true} を返す。
     */
    public static boolean isEmpty() {
        return debugPlayers.isEmpty();
    }
}
