package elteto.nest.onarea.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * 実行環境（Spigot / Paper / Folia）の検出と、適切な {@link SchedulerWrapper} の生成を担う。
 *
 * <p>判定ロジック:</p>
 * <ol>
 *   <li>{@code io.papermc.paper.threadedregions.RegionizedServer} を Class.forName で試みる。</li>
 *   <li>存在すれば Folia と判断し、{@link FoliaSchedulerWrapper} を返す。</li>
 *   <li>存在しなければ {@link BukkitSchedulerWrapper} を返す。</li>
 * </ol>
 */
public class SchedulerFactory {

    private SchedulerFactory() {}

    /**
     * サーバーの実行環境に応じた {@link SchedulerWrapper} を返す。
     *
     * @param plugin プラグインインスタンス
     * @return 実行環境に対応した {@link SchedulerWrapper} 実装
     */
    public static SchedulerWrapper create(Plugin plugin) {
        // Only the presence of the Folia region server class decides which implementation is used.
        if (isFolia()) {
            return createFoliaWrapper(plugin);
        } else {
            return new BukkitSchedulerWrapper();
        }
    }

    /**
     * Folia が存在するかを確認する。
     *
     * @return Folia の場合 true
     */
    private static boolean isFolia() {
        try {
            // Only ClassNotFoundException is caught, so the check just asks whether the class can
            // be loaded.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * {@link FoliaSchedulerWrapper} をリフレクション経由で生成する。
     * 生成に失敗した場合は {@link BukkitSchedulerWrapper} を返す。
     *
     * @param plugin プラグインインスタンス
     * @return 生成された {@link SchedulerWrapper} インスタンス
     */
    private static SchedulerWrapper createFoliaWrapper(Plugin plugin) {
        try {
            // The wrapper is created by reflection, and any failure here falls back to the Bukkit
            // implementation rather than stopping plugin startup.
            Class<?> clazz = Class.forName("elteto.nest.onarea.scheduler.FoliaSchedulerWrapper");
            return (SchedulerWrapper) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return new BukkitSchedulerWrapper();
        }
    }
}
