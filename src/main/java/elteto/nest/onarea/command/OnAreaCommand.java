/*
 * Handles the /onarea command for players. The first argument picks a subcommand, and the matching
 * handler checks the remaining arguments, changes state and replies with text looked up for the
 * player's locale. Corner selections live per player in the selections map and persist between
 * commands, so pos0 and pos1 are set first and create reads both later. Area changes go through
 * AreaManager, which saves them to disk. lang updates the player's locale and the loaded message
 * set, and debug toggles a per-player flag that starts or stops the shared renderer.
 */
package elteto.nest.onarea.command;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import elteto.nest.onarea.OnAreaPlugin;
import elteto.nest.onarea.area.Area;
import elteto.nest.onarea.area.AreaManager;
import elteto.nest.onarea.debug.AreaDebugRenderer;
import elteto.nest.onarea.debug.DebugModeManager;
import elteto.nest.onarea.lang.MessageManager;
import elteto.nest.onarea.lang.PlayerLocaleManager;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * /onarea コマンドの実行と補完を担当するクラス。
 */
public class OnAreaCommand implements CommandExecutor, TabCompleter {
    private final OnAreaPlugin plugin;
    private final AreaManager areaManager;
    private final MessageManager msg;
    private final PlayerLocaleManager localeManager;

    /** プレイヤーのエリア選択座標を一時保持するマップ [0]:pos0, [1]:pos1 */
    private final Map<UUID, Location[]> selections = new HashMap<>();
    private final AreaDebugRenderer debugRenderer;

    /**
     * コンストラクタ。
     */
    public OnAreaCommand(OnAreaPlugin plugin, AreaManager areaManager, MessageManager msg, PlayerLocaleManager localeManager, AreaDebugRenderer debugRenderer) {
        this.plugin = plugin;
        this.areaManager = areaManager;
        this.msg = msg;
        this.localeManager = localeManager;
        this.debugRenderer = debugRenderer;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get the message in the server locale, since there
        // is no player locale to resolve.
        if (!(sender instanceof Player)) {
            sender.sendMessage(msg.get(msg.getServerLocale(), "error.player_only"));
            return true;
        }

        Player player = (Player) sender;
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Subcommands match case-insensitively, so "POS0" is handled as "pos0".
        String subCommand = args[0].toLowerCase();
        UUID uuid = player.getUniqueId();
        // Each player who runs a subcommand gets a two-slot array that is created once and then
        // reused. A corner set by pos0 is therefore still there when create runs in a later
        // command.
        selections.putIfAbsent(uuid, new Location[2]);
        Location[] locs = selections.get(uuid);

        switch (subCommand) {
            case "pos0" -> handlePos(player, locs, 0, args);
            case "pos1" -> handlePos(player, locs, 1, args);
            case "create" -> handleCreate(player, locs, args);
            case "edit" -> handleEdit(player, args);
            case "delete" -> handleDelete(player, args);
            case "list" -> handleList(player);
            case "lang" -> handleLang(player, args);
            case "debug" -> handleDebug(player);
            default -> sendHelp(player);
        }
        // Returning true on every path keeps Bukkit from printing the command's usage text.
        return true;
    }

    /**
     * 座標選択（pos0/pos1）の処理。
     */
    private void handlePos(Player player, Location[] locs, int index, String[] args) {
        // Picks the reply key by slot and by source: manual entry or current position, for corner
        // 0 or corner 1.
        String manualKey = (index == 0) ? "command.pos0_set_manual" : "command.pos1_set_manual";
        String currentKey = (index == 0) ? "command.pos0_set_current" : "command.pos1_set_current";

        // Three numbers after the subcommand set the corner in the player's current world, so
        // "pos0 10 64 -5" gives (10, 64, -5). Fewer arguments fall back to the player's own
        // location, and any extra arguments are ignored.
        if (args.length >= 4) {
            try {
                int x = Integer.parseInt(args[1]), y = Integer.parseInt(args[2]), z = Integer.parseInt(args[3]);
                locs[index] = new Location(player.getWorld(), x, y, z);
                player.sendMessage(msg.getFor(player, localeManager, manualKey, "coords", formatLoc(locs[index])));
            } catch (NumberFormatException e) {
                // The slot is assigned only after all three values parse, so a single bad number
                // leaves the old corner unchanged.
                player.sendMessage(msg.getFor(player, localeManager, "error.invalid_coords"));
            }
        } else {
            locs[index] = player.getLocation();
            player.sendMessage(msg.getFor(player, localeManager, currentKey, "coords", formatLoc(locs[index])));
        }
    }

    /**
     * エリア作成処理。
     */
    private void handleCreate(Player player, Location[] locs, String[] args) {
        // Checks run in a fixed order: usage, both corners set, same world, then unused ID. The
        // first rule that fails decides the reply.
        if (args.length < 3) {
            player.sendMessage(msg.getFor(player, localeManager, "command.create_usage"));
            return;
        }
        if (locs[0] == null || locs[1] == null) {
            player.sendMessage(msg.getFor(player, localeManager, "error.pos_not_set"));
            return;
        }
        if (!locs[0].getWorld().equals(locs[1].getWorld())) {
            player.sendMessage(msg.getFor(player, localeManager, "error.different_world"));
            return;
        }

        // args[1] is the ID and every word after it becomes the display name, so "create spawn
        // Main Hall" gives ID "spawn" and name "Main Hall".
        String id = args[1];
        // The check is case-insensitive, so "Spawn" is rejected when "spawn" already exists.
        if (areaManager.exists(id)) {
            player.sendMessage(msg.getFor(player, localeManager, "error.id_exists", "id", id));
            return;
        }

        // コマンドの残りの部分を表示名として取得
        String displayName = String.join(" ", Arrays.copyOfRange(args, 2, args.length));

        // 最小・最大座標を決定
        int minX = Math.min(locs[0].getBlockX(), locs[1].getBlockX());
        // Corners are normalised per axis at block precision, so the order in which they were set
        // does not matter. For example, pos0 (10, 70, -5) and pos1 (-3, 60, 8) give min (-3, 60,
        // -5) and max (10, 70, 8).
        int minY = Math.min(locs[0].getBlockY(), locs[1].getBlockY());
        int minZ = Math.min(locs[0].getBlockZ(), locs[1].getBlockZ());
        int maxX = Math.max(locs[0].getBlockX(), locs[1].getBlockX());
        int maxY = Math.max(locs[0].getBlockY(), locs[1].getBlockY());
        int maxZ = Math.max(locs[0].getBlockZ(), locs[1].getBlockZ());

        Area newArea = new Area(id, displayName, locs[0].getWorld().getName(), minX, minY, minZ, maxX, maxY, maxZ);
        // addArea writes areas.yml right away, before the success reply is sent.
        areaManager.addArea(newArea);
        player.sendMessage(msg.getFor(player, localeManager, "command.create_success", "id", id));
    }

    /**
     * エリア編集（表示名変更）処理。
     */
    private void handleEdit(Player player, String[] args) {
        if (args.length < 3) {
            player.sendMessage(msg.getFor(player, localeManager, "command.edit_usage"));
            return;
        }

        String editId = args[1];
        // getArea returns the object held in the manager's map, so renaming it in place and then
        // calling saveAreas is enough to persist the change.
        Area editArea = areaManager.getArea(editId);
        if (editArea == null) {
            player.sendMessage(msg.getFor(player, localeManager, "error.area_not_found", "id", editId));
            return;
        }

        // As with create, all words after the ID form the new name. The text is stored as typed,
        // and & colour codes are turned into colours only when the list is shown.
        String newName = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        editArea.setDisplayName(newName);
        areaManager.saveAreas();
        player.sendMessage(msg.getFor(player, localeManager, "command.edit_success", "id", editId));
    }

    /**
     * エリア削除処理。
     */
    private void handleDelete(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(msg.getFor(player, localeManager, "command.delete_usage"));
            return;
        }

        String delId = args[1];
        // Checking first lets an unknown ID get a not-found reply instead of a silent save.
        if (!areaManager.exists(delId)) {
            player.sendMessage(msg.getFor(player, localeManager, "error.area_not_found", "id", delId));
            return;
        }

        areaManager.removeArea(delId);
        player.sendMessage(msg.getFor(player, localeManager, "command.delete_success", "id", delId));
    }

    /**
     * エリア一覧表示処理。
     */
    private void handleList(Player player) {
        player.sendMessage(msg.getFor(player, localeManager, "command.list_header"));
        for (Area a : areaManager.getAreas()) {
            // & colour codes in display names become chat colours only here, and the ID is shown
            // as stored, in its original case.
            player.sendMessage(ChatColor.YELLOW + a.getId() + ChatColor.WHITE + " - " + ChatColor.translateAlternateColorCodes('&', a.getDisplayName()));
        }
    }

    /**
     * デバッグモード切り替え処理。
     */
    private void handleDebug(Player player) {
        // toggle returns the player's new state. start is called on each enable, but stop waits
        // until no player has debug mode on, because all players share one renderer.
        boolean enabled = DebugModeManager.toggle(player);
        if (enabled) {
            debugRenderer.start();
            player.sendMessage(msg.getFor(player, localeManager, "command.debug_enabled"));
        } else {
            player.sendMessage(msg.getFor(player, localeManager, "command.debug_disabled"));
            if (DebugModeManager.isEmpty()) {
                // 全員が解除したらデバッグ表示を停止
                debugRenderer.stop();
            }
        }
    }

    /**
     * 言語切り替え・確認処理。
     */
    private void handleLang(Player player, String[] args) {
        if (args.length < 2) {
            // With no argument, the reply shows the resolved locale and whether it was set by hand
            // or chosen automatically.
            String current = localeManager.resolveLocale(player);
            String source = localeManager.hasManualLocale(player) ? "(manual)" : "(auto)";
            player.sendMessage(ChatColor.GOLD + "Current language: " + current + " " + source);
            player.sendMessage(msg.getFor(player, localeManager, "help.lang"));
            return;
        }

        String arg = args[1].toLowerCase();
        // "reset" is checked before the support test, so it is treated as a command word and not a
        // language code. Clearing the manual locale lets resolveLocale fall back to its automatic
        // choice, and the messages for that choice are then loaded.
        if (arg.equals("reset")) {
            localeManager.setLocale(player, null);
            String resolved = localeManager.resolveLocale(player);
            msg.load(resolved); // メッセージを再ロード
            player.sendMessage(ChatColor.AQUA + "Language reset to auto: " + resolved);
            return;
        }

        if (!msg.isSupported(arg)) {
            player.sendMessage(ChatColor.RED + "Language '" + arg + "' is not supported.");
            return;
        }

        // The message set for the code is loaded before the locale is stored and before the
        // confirmation is sent; the confirmation is fetched directly in that locale.
        msg.load(arg);
        localeManager.setLocale(player, arg);
        // 新しい言語でメッセージを送る
        player.sendMessage(msg.get(arg, "help.lang"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Only the first two argument positions get suggestions, and deeper positions return an
        // empty list.
        if (args.length == 1) {
            List<String> subCommands = Arrays.asList("pos0", "pos1", "create", "edit", "delete", "list", "lang", "debug");
            StringUtil.copyPartialMatches(args[0], subCommands, completions);
        } else if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "edit", "delete" -> {
                    // IDs are suggested as stored, in their original case.
                    List<String> areaIds = areaManager.getAreas().stream().map(Area::getId).collect(Collectors.toList());
                    StringUtil.copyPartialMatches(args[1], areaIds, completions);
                }
                case "lang" -> {
                    // プラグインフォルダ内に存在する言語ファイルを動的に検索して補完候補にする
                    List<String> langs = new ArrayList<>(Arrays.asList("de", "en", "es", "fr", "ja", "ko", "pt", "ru", "zh"));
                    File dataFolder = plugin.getDataFolder();
                    if (dataFolder.exists()) {
                        for (File f : dataFolder.listFiles()) {
                            String name = f.getName();
                            if (name.startsWith("messages_") && name.endsWith(".yml")) {
                                String code = name.substring("messages_".length(), name.length() - ".yml".length());
                                if (!langs.contains(code)) {
                                    langs.add(code);
                                }
                            }
                        }
                    }
                    // reset is offered alongside the codes, matching the lang handler.
                    langs.add("reset");
                    StringUtil.copyPartialMatches(args[1], langs, completions);
                }
                default -> {
                }
            }
        }
        // Suggestions come back in alphabetical order, whichever branch produced them.
        Collections.sort(completions);
        return completions;
    }

    /**
     * Each help line is looked up in the sender's locale, with one message per subcommand.
     */
    private void sendHelp(Player player) {
        player.sendMessage(msg.getFor(player, localeManager, "help.header"));
        player.sendMessage(msg.getFor(player, localeManager, "help.pos0"));
        player.sendMessage(msg.getFor(player, localeManager, "help.pos1"));
        player.sendMessage(msg.getFor(player, localeManager, "help.create"));
        player.sendMessage(msg.getFor(player, localeManager, "help.edit"));
        player.sendMessage(msg.getFor(player, localeManager, "help.delete"));
        player.sendMessage(msg.getFor(player, localeManager, "help.list"));
        player.sendMessage(msg.getFor(player, localeManager, "help.lang"));
        player.sendMessage(msg.getFor(player, localeManager, "help.debug"));
    }

    /**
     * Prints block coordinates, so a location at 10.7, 64.0, -4.2 prints "10, 64, -5".
     */
    private String formatLoc(Location loc) {
        return loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ();
    }
}
