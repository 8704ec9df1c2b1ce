package elteto.nest.onarea.scheduler;

/**
 * Bukkit / Folia 両方のスケジューラータスクを統一的に扱うためのハンドル。
 *
 * <p>Bukkit 環境では {@code BukkitTask}、Folia 環境では {@code ScheduledTask} をラップする。</p>
 */
public interface WrappedTask {

    /**
     * タスクをキャンセルする。
     */
    void cancel();

    /**
     * タスクがキャンセル済みかどうかを返す。
     *
     * @return キャンセル済みの場合 true
     */
    boolean isCancelled();
}
