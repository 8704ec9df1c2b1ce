/*
 * Tests how the language is chosen for the server log and for each player, and the lang command
 * with its saved choice. They also cover an extra language file an admin drops into the data
 * folder, and the one-time migration of an older messages_en.yml and config.yml. Some tests change
 * the JVM default locale, which is restored after each one.
 */
package elteto.nest.onarea;

import static elteto.nest.onarea.StandInRun.data;
import static elteto.nest.onarea.StandInRun.received;
import static elteto.nest.onarea.StandInRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LanguageTest {

    /**
     * Captured when the class loads, before any test changes the default.
     */
    private static final Locale JVM_LOCALE = Locale.getDefault();

    @TempDir
    Path dir;

    @AfterEach
    void restoreJvmLocale() {
        // Without this, a locale set by one test would change the languages chosen in the next
        // test.
        Locale.setDefault(JVM_LOCALE);
    }

    @Test
    void serverLanguageFromTheJvmOrTheConfig() throws Exception {
        // With no config, the server language follows the JVM default locale, here Japanese.
        Locale.setDefault(Locale.JAPANESE);
        try (StandInRun run = new StandInRun(dir, false)) {
            assertTrue(run.server.output().contains("[OnArea] INFO: OnArea を有効化しました。"));
            assertEquals(List.of("[console] §cこのコマンドはプレイヤーのみ使用できます。"), run.run("cmd console onarea"));
            assertTrue(run.run("stop").contains("[OnArea] INFO: OnArea を無効化しました。"));
        }
        // An explicit language in config.yml wins over the JVM locale, which is still Japanese at
        // this point.
        write(dir, "config.yml", "config-version: 1\nlanguage: de\n");
        try (StandInRun run = new StandInRun(dir, false)) {
            assertTrue(run.server.output().contains("[OnArea] INFO: OnArea wurde aktiviert."));
        }
        // An unsupported code logs a warning and falls back to English.
        write(dir, "config.yml", "config-version: 1\nlanguage: xx\n");
        try (StandInRun run = new StandInRun(dir, false)) {
            assertTrue(run.server.output().contains(
                    "[OnArea] WARNING: Language file 'messages_xx.yml' not found. Falling back to 'en'."));
            assertTrue(run.server.output().contains("[OnArea] INFO: OnArea has been enabled."));
        }
    }

    @Test
    void playerLanguageFromClientThenConfigThenJvmThenEnglish() throws Exception {
        write(dir, "config.yml", "config-version: 1\nlanguage: de\n");
        try (StandInRun run = new StandInRun(dir, false)) {
            // aki's client locale ja_jp is used directly. hans's xx_yy is unsupported, so he gets
            // the config language de.
            List<String> out = run.run("join aki ja_jp", "join hans xx_yy", "cmd aki onarea pos0", "cmd hans onarea pos0");
            assertEquals(List.of("§a位置 0 を現在地 (0, 64, 0) に設定しました。"), received(out, "aki", "chat"));
            assertEquals(List.of("§aPosition 0 auf deine aktuelle Position (0, 64, 0) gesetzt."), received(out, "hans", "chat"));
        }
        write(dir, "config.yml", "config-version: 1\nlanguage: auto\n");
        // With language auto the config names no language, so hans's unsupported client falls back
        // to the JVM locale, French.
        Locale.setDefault(Locale.FRENCH);
        try (StandInRun run = new StandInRun(dir, false)) {
            assertEquals(List.of("§aPosition 0 définie sur votre position actuelle (0, 64, 0)."),
                    received(run.run("join hans xx_yy", "cmd hans onarea pos0"), "hans", "chat"));
        }
        // Hungarian is also unsupported, so the last fallback, English, is used.
        Locale.setDefault(new Locale("hu"));
        try (StandInRun run = new StandInRun(dir, false)) {
            assertEquals(List.of("§aPosition 0 set to your current location (0, 64, 0)."),
                    received(run.run("join hans xx_yy", "cmd hans onarea pos0"), "hans", "chat"));
        }
    }

    @Test
    void langCommandShowsSwitchesKeepsAndResets() throws Exception {
        try (StandInRun run = new StandInRun(dir, false)) {
            // lang reports ja (auto), and lang DE switches without case and answers with the help
            // line in German. That choice then applies to pos0. eo is refused because no eo file
            // exists here.
            List<String> out = run.run("join aki ja_jp", "cmd aki onarea lang", "cmd aki onarea lang DE",
                    "cmd aki onarea pos0", "cmd aki onarea lang eo");
            assertEquals(List.of("§6Current language: ja (auto)", "§e/onarea lang [コード|reset] §7- 言語を表示・変更",
                    "§e/onarea lang [Code|reset] §7- Sprache anzeigen oder ändern",
                    "§aPosition 0 auf deine aktuelle Position (0, 64, 0) gesetzt.",
                    "§cLanguage 'eo' is not supported."), received(out, "aki", "chat"));
        }
        // The manual de choice survives the restart, and reset returns aki to her client language
        // ja.
        try (StandInRun run = new StandInRun(dir, false)) {
            List<String> out = run.run("join aki ja_jp", "cmd aki onarea lang", "cmd aki onarea lang reset", "cmd aki onarea pos0");
            assertEquals(List.of("§6Current language: de (manual)", "§e/onarea lang [Code|reset] §7- Sprache anzeigen oder ändern",
                    "§bLanguage reset to auto: ja", "§a位置 0 を現在地 (0, 64, 0) に設定しました。"), received(out, "aki", "chat"));
        }
    }

    @Test
    void offersAndTakesAnAdminsLanguageFile() throws Exception {
        // An admin's messages_eo.yml with a single key is enough to add eo to completion and to
        // let lang switch to it. subList skips the join output.
        write(dir, "messages_eo.yml", "help:\n  lang: \"&e/onarea lang [kodo|reset] &7- Montri aŭ ŝanĝi vian lingvon\"\n");
        try (StandInRun run = new StandInRun(dir, false)) {
            assertEquals(List.of("[aki] tab: [en, eo, es]", "[aki] chat: §e/onarea lang [kodo|reset] §7- Montri aŭ ŝanĝi vian lingvon"),
                    run.run("join aki", "tab aki onarea lang e", "cmd aki onarea lang eo").subList(1, 3));
        }
    }

    @Test
    void migratesAnOlderMessagesFileOnce() throws Exception {
        // A messages file without a version is v0 and gets migrated. Its custom enabled line is
        // kept, and missing keys are filled from the jar, so the console refusal is still in
        // English.
        write(dir, "messages_en.yml", "plugin:\n  enabled: \"OnArea is up.\"\n");
        try (StandInRun run = new StandInRun(dir, false)) {
            assertTrue(run.server.output().contains("[OnArea] INFO: [LangMigrator] messages_en.yml を v0 → v1 へ更新します。"));
            assertTrue(run.server.output().contains("[OnArea] INFO: OnArea is up."));
            assertEquals(List.of("[console] §cThis command can only be used by players."), run.run("cmd console onarea"));
        }
        // The version was stamped on the first run, so the second start logs no migration.
        try (StandInRun run = new StandInRun(dir, false)) {
            assertFalse(run.server.output().stream().anyMatch(line -> line.contains("[LangMigrator]")));
            assertTrue(run.server.output().contains("[OnArea] INFO: OnArea is up."));
        }
    }

    @Test
    void migratesAnOlderConfigAndRunsWithIt() throws Exception {
        // A config.yml without config-version is v0. Migration keeps language de and fills
        // action-bar.merge.position from the jar as suffix.
        write(dir, "config.yml", "language: de\n");
        try (StandInRun run = new StandInRun(dir, false)) {
            assertTrue(run.server.output().contains("[OnArea] INFO: [ConfigMigrator] config.yml を v0 → v1 へ更新します。"));
            assertTrue(run.server.output().contains("[OnArea] INFO: OnArea wurde aktiviert."));
            YamlConfiguration config = YamlConfiguration.loadConfiguration(data(dir, "config.yml").toFile());
            assertEquals(1, config.getInt("config-version"));
            assertEquals("de", config.getString("language"));
            assertEquals("suffix", config.getString("action-bar.merge.position"));
            run.run(StandInRun.SPAWN);
            // The area name still reaches the action bar with the migrated config.
            assertEquals(List.of("§bSpawn", "§bSpawn"), received(run.run("move alice 5 64 5", "wait 25"), "alice", "action bar"));
        }
    }
}
