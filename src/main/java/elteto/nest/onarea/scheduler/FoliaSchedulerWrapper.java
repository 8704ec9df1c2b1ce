/*
 * Schedules tasks on Folia's per-entity and global region schedulers, finding each scheduler and
 * its methods by reflection on every call. For each timer, the consumer that the scheduler calls
 * and the returned WrappedTask share an AtomicBoolean cancelled flag and an AtomicReference to the
 * scheduled task. Because of this, cancelling works whether it happens before or after the first
 * run. When any reflective step throws, the error is logged; timers then return a handle that
 * already reports itself cancelled.
 */
package elteto.nest.onarea.scheduler;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Folia のリージョンスレッドモデルを使用するスケジューラー実装。
 *
 * <p>以下を使用する:</p>
 * <ul>
 *   <li>エンティティ固有タスク: {@code Entity.getScheduler().runAtFixedRate()}</li>
 *   <li>グローバルタスク: {@code Server.getGlobalRegionScheduler().runAtFixedRate()}</li>
 * </ul>
 *
 * <p>このクラスはリフレクション経由で Folia API を呼び出す。</p>
 *
 * <p>Folia が検出された場合のみ {@link SchedulerFactory} によってインスタンスが生成される。</p>
 */
public class FoliaSchedulerWrapper implements SchedulerWrapper {

    @Override
    public WrappedTask runTaskTimerForEntity(Plugin plugin, Player player, Runnable task,
                                              long delayTicks, long periodTicks) {
        try {
            Object entityScheduler = player.getClass().getMethod("getScheduler").invoke(player);
            // The lookup expects runAtFixedRate(Plugin, Consumer, Runnable, long, long), where the
            // Runnable is the retired callback; a mismatch throws NoSuchMethodException, which the
            // catch below handles.
            Method runAtFixedRate = entityScheduler.getClass().getMethod(
                    "runAtFixedRate", Plugin.class, Consumer.class, Runnable.class,
                    long.class, long.class);

            // taskRef is filled on the first run; cancelled is set by cancel() or by the retired
            // callback.
            final AtomicReference<Object> taskRef = new AtomicReference<>(null);
            final AtomicBoolean cancelled = new AtomicBoolean(false);

            Consumer<Object> consumer = scheduledTask -> {
                // compareAndSet stores only the first handle it sees; later calls leave the stored
                // value alone.
                taskRef.compareAndSet(null, scheduledTask);
                // A run that finds the flag already set cancels its own task from inside and skips
                // the work.
                if (cancelled.get()) {
                    try {
                        scheduledTask.getClass().getMethod("cancel").invoke(scheduledTask);
                    } catch (Exception ignored) {}
                    return;
                }
                task.run();
            };
            // Folia calls retired when the entity is removed, for example when the player leaves;
            // afterwards isCancelled returns true.
            Runnable retired = () -> cancelled.set(true);

            // The first delay is raised to at least one tick: delayTicks 0 becomes 1, and 20 stays
            // 20. periodTicks is passed through unchanged.
            Object scheduledTaskFromReturn = runAtFixedRate.invoke(
                    entityScheduler, plugin, consumer, retired,
                    Math.max(1L, delayTicks), periodTicks);

            return new WrappedTask() {
                @Override
                public void cancel() {
                    cancelled.set(true);
                    Object st = taskRef.get();
                    // Before the first run taskRef is still null, so the handle returned by
                    // runAtFixedRate is used instead; if that is also null, only the flag is set.
                    if (st == null) st = scheduledTaskFromReturn;
                    if (st != null) {
                        try {
                            st.getClass().getMethod("cancel").invoke(st);
                        } catch (Exception ignored) {}
                    }
                }

                @Override
                public boolean isCancelled() {
                    return cancelled.get();
                }
            };
        } catch (Exception e) {
            plugin.getLogger().severe(
                    "[FoliaSchedulerWrapper] runAtFixedRate の呼び出しに失敗しました: " + e.getMessage());
            // The fallback handle has a no-op cancel and reports true from isCancelled, so callers
            // treat the timer as already stopped.
            return new WrappedTask() {
                @Override
                public void cancel() {}

                @Override
                public boolean isCancelled() {
                    return true;
                }
            };
        }
    }

    @Override
    public void runTaskForEntity(Plugin plugin, Player player, Runnable task) {
        try {
            Object entityScheduler = player.getClass().getMethod("getScheduler").invoke(player);
            Method run = entityScheduler.getClass().getMethod(
                    "run", Plugin.class, Consumer.class, Runnable.class);

            // The consumer ignores the scheduled-task argument and just runs the task once.
            Consumer<Object> consumer = st -> task.run();
            Runnable retired = () -> {}; // プレイヤー退出時はスキップ

            run.invoke(entityScheduler, plugin, consumer, retired);
        } catch (Exception e) {
            // A failure is only logged; the caller gets no result and cannot tell that the task
            // never ran.
            plugin.getLogger().warning(
                    "[FoliaSchedulerWrapper] run の呼び出しに失敗しました: " + e.getMessage());
        }
    }

    @Override
    public WrappedTask runTaskTimerGlobal(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        try {
            Object globalScheduler = plugin.getServer().getClass()
                    .getMethod("getGlobalRegionScheduler").invoke(plugin.getServer());
            Method runAtFixedRate = globalScheduler.getClass().getMethod(
                    "runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class);

            final AtomicReference<Object> taskRef = new AtomicReference<>(null);
            final AtomicBoolean cancelled = new AtomicBoolean(false);

            // This follows the same pattern as the entity timer, but there is no retired callback,
            // so the flag changes only through cancel().
            Consumer<Object> consumer = scheduledTask -> {
                taskRef.compareAndSet(null, scheduledTask);
                if (cancelled.get()) {
                    try {
                        scheduledTask.getClass().getMethod("cancel").invoke(scheduledTask);
                    } catch (Exception ignored) {}
                    return;
                }
                task.run();
            };

            // The same clamp applies here: the first delay is at least one tick.
            Object scheduledTaskFromReturn = runAtFixedRate.invoke(
                    globalScheduler, plugin, consumer, Math.max(1L, delayTicks), periodTicks);

            return new WrappedTask() {
                @Override
                public void cancel() {
                    cancelled.set(true);
                    Object st = taskRef.get();
                    if (st == null) st = scheduledTaskFromReturn;
                    if (st != null) {
                        try {
                            st.getClass().getMethod("cancel").invoke(st);
                        } catch (Exception ignored) {}
                    }
                }

                @Override
                public boolean isCancelled() {
                    return cancelled.get();
                }
            };
        } catch (Exception e) {
            plugin.getLogger().severe(
                    "[FoliaSchedulerWrapper] GlobalRegionScheduler の呼び出しに失敗しました: " + e.getMessage());
            // On failure the global timer gets the same already-cancelled handle as the entity
            // timer.
            return new WrappedTask() {
                @Override
                public void cancel() {}

                @Override
                public boolean isCancelled() {
                    return true;
                }
            };
        }
    }
}
