/*
 * Bootstraps the plugin and wires its shared managers together. On enable it writes the default
 * config and migrates it, picks a scheduler, loads messages for the server language and then loads
 * the areas. It then hands these objects to the command handler and the move listener. The order
 * matters: the scheduler must exist before the debug renderer and action bar manager, and the
 * message manager before the per-player locale manager. On disable it tears down in reverse, first
 * the action bar packet hooks, then debug rendering, then saving areas.
 */
package elteto.nest.onarea;

import java.util.Locale;

import elteto.nest.onarea.actionbar.ActionBarManager;
import elteto.nest.onarea.area.AreaManager;
import elteto.nest.onarea.command.OnAreaCommand;
import elteto.nest.onarea.debug.AreaDebugRenderer;
import elteto.nest.onarea.lang.MessageManager;
import elteto.nest.onarea.lang.PlayerLocaleManager;
import elteto.nest.onarea.listener.PlayerMoveListener;
import elteto.nest.onarea.scheduler.SchedulerFactory;
import elteto.nest.onarea.scheduler.SchedulerWrapper;

import org.bukkit.plugin.java.JavaPlugin;

public final class OnAreaPlugin extends JavaPlugin {

    private AreaManager areaManager;
    private MessageManager messageManager;
    private PlayerLocaleManager playerLocaleManager;
    private SchedulerWrapper schedulerWrapper;
    private AreaDebugRenderer areaDebugRenderer;
    private ActionBarManager actionBarManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Migration runs before any config value is read below, so every later getConfig call sees
        // the migrated file.
        new ConfigMigrator(this).migrateIfNeeded();
        schedulerWrapper = SchedulerFactory.create(this);

        messageManager = new MessageManager(this);
        // A missing key or "auto" in any case resolves to the JVM default language code, for
        // example "ja" on a Japanese-locale JVM; any other value is passed through unchanged and
        // also chooses the enable log language.
        String serverLocale = getConfig().getString("language", "auto");
        if ("auto".equalsIgnoreCase(serverLocale)) {
            serverLocale = Locale.getDefault().getLanguage();
        }
        messageManager.loadServer(serverLocale);

        playerLocaleManager = new PlayerLocaleManager(this, messageManager);

        areaManager = new AreaManager(this);
        areaManager.loadAreas();

        areaDebugRenderer = new AreaDebugRenderer(this, areaManager, schedulerWrapper);

        OnAreaCommand onAreaCommand = new OnAreaCommand(this, areaManager, messageManager, playerLocaleManager, areaDebugRenderer);
        // Requires "onarea" to be declared in plugin.yml; the same handler both executes and
        // tab-completes.
        getCommand("onarea").setExecutor(onAreaCommand);
        getCommand("onarea").setTabCompleter(onAreaCommand);

        actionBarManager = new ActionBarManager(this, schedulerWrapper);
        getServer().getPluginManager().registerEvents(
                new PlayerMoveListener(this, areaManager, messageManager, playerLocaleManager, actionBarManager),
                this);

        getLogger().info(messageManager.get(serverLocale, "plugin.enabled"));
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onEnable may have stopped partway, leaving later
        // managers unassigned.
        if (actionBarManager != null) {
            actionBarManager.shutdown();
        }
        if (areaDebugRenderer != null) {
            areaDebugRenderer.stop();
        }
        if (areaManager != null) {
            areaManager.saveAreas();
        }
        if (messageManager != null) {
            // The local serverLocale from onEnable is gone here, so the locale is read back from
            // the message manager.
            getLogger().info(messageManager.get(messageManager.getServerLocale(), "plugin.disabled"));
        }
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public PlayerLocaleManager getPlayerLocaleManager() {
        return playerLocaleManager;
    }

    public SchedulerWrapper getSchedulerWrapper() {
        return schedulerWrapper;
    }

    public AreaDebugRenderer getAreaDebugRenderer() {
        return areaDebugRenderer;
    }
}
