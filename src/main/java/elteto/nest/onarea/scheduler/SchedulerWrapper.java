package elteto.nest.onarea.scheduler;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Bukkit と Folia のスケジューラーを抽象化するインターフェース。
 *
 * <ul>
 *   <li>エンティティ固有の繰り返しタスク → {@link #runTaskTimerForEntity}</li>
 *   <li>エンティティ固有の単発タスク → {@link #runTaskForEntity}</li>
 *   <li>グローバル（プレイヤー非依存）タスク → {@link #runTaskTimerGlobal}</li>
 * </ul>
 */
public interface SchedulerWrapper {

    /**
     * 特定エンティティのリージョンスレッドで、繰り返しタスクを開始する。
     *
     * <p>Bukkit 環境では {@code BukkitScheduler.runTaskTimer} を使用する。</p>
     * <p>Folia 環境では {@code Entity.getScheduler().runAtFixedRate()} を使用し、
     * エンティティ消滅時（retired コールバック経由）に自動キャンセルする。</p>
     *
     * @param plugin       プラグインインスタンス
     * @param entity       対象エンティティ
     * @param task         periodTicks ごとに実行するタスク
     * @param delayTicks   初回実行までのディレイ（チック）
     * @param periodTicks  実行間隔（チック）
     * @return キャンセル可能な {@link WrappedTask}
     */
    WrappedTask runTaskTimerForEntity(Plugin plugin, Player entity, Runnable task,
                                      long delayTicks, long periodTicks);

    /**
     * 特定エンティティのリージョンスレッドで 1 回限りのタスクを実行する。
     *
     * @param plugin プラグインインスタンス
     * @param entity 対象エンティティ
     * @param task   実行するタスク
     */
    void runTaskForEntity(Plugin plugin, Player entity, Runnable task);

    /**
     * グローバルスケジューラーで繰り返しタスクを開始する。
     *
     * <p>エンティティに依存しない処理に使用する。
     * Bukkit 環境では {@code BukkitScheduler.runTaskTimer} を、
     * Folia 環境では {@code GlobalRegionScheduler.runAtFixedRate} を使用する。</p>
     *
     * @param plugin       プラグインインスタンス
     * @param task         実行するタスク
     * @param delayTicks   初回実行までのディレイ（チック）
     * @param periodTicks  実行間隔（チック）
     * @return キャンセル可能な {@link WrappedTask}
     */
    WrappedTask runTaskTimerGlobal(Plugin plugin, Runnable task, long delayTicks, long periodTicks);
}
