/*
 * Tests merge mode, where action bars sent by another plugin through the test server's
 * PacketEvents hook are joined with the area name. They cover both positions, the timing of the
 * plugin's own resends while the other plugin is active or quiet, and how the mode and provider
 * settings together with the available library choose between merge and standalone.
 */
package elteto.nest.onarea;

import static elteto.nest.onarea.StandInRun.SPAWN;
import static elteto.nest.onarea.StandInRun.received;
import static elteto.nest.onarea.StandInRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MergeTest {

    /**
     * Logged only when merge mode is active through PacketEvents.
     */
    private static final String MERGING = "[OnArea] INFO: [ActionBar] 結合モードで動作します（PacketEvents）。";

    @TempDir
    Path dir;

    @Test
    void mergesOtherPluginsActionBarsWithTheAreaName() throws Exception {
        // Each position gets its own folder so their configs and saved areas stay apart.
        for (String position : List.of("suffix", "prefix")) {
            Path folder = dir.resolve(position);
            write(folder, "config.yml", "config-version: 1\naction-bar:\n  mode: merge\n  merge:\n    position: " + position + "\n");
            try (StandInRun run = new StandInRun(folder, true)) {
                assertTrue(run.server.output().contains(MERGING));
                run.run(SPAWN);
                // Before the move alice is in no area, so HP 20 passes unchanged. Inside spawn,
                // actionbar, system and title packets are all merged with a two-space separator.
                // No bare Spawn line appears because merged output has just been seen.
                List<String> out = run.run("actionbar alice actionbar &cHP 20", "move alice 5 64 5", "actionbar alice actionbar &cHP 20",
                        "actionbar alice system &cHP 19", "actionbar alice title &cHP 18", "cmd alice onarea list", "wait 2");
                List<String> merged = position.equals("suffix")
                        ? List.of("§cHP 20  §bSpawn", "§cHP 19  §bSpawn", "§cHP 18  §bSpawn")
                        : List.of("§bSpawn  §cHP 20", "§bSpawn  §cHP 19", "§bSpawn  §cHP 18");
                assertEquals(List.of("§cHP 20", merged.get(0), merged.get(1), merged.get(2)), received(out, "alice", "action bar"));
                // Chat packets are left as they are.
                assertEquals(List.of("§6===== Areas =====", "§espawn§f - §bSpawn"), received(out, "alice", "chat"));
                // Stopping releases the listener: the other plug-in's bar passes as it is.
                run.run("stop");
                assertEquals(List.of("[alice] action bar: §cHP 17"), run.run("actionbar alice system &cHP 17"));
            }
        }
    }

    @Test
    void sendsTheAreaNameOnlyWhenTheOtherPluginIsQuiet() throws Exception {
        try (StandInRun run = new StandInRun(dir, true)) {
            run.run(SPAWN);
            // Nothing foreign is shown on entering, so the area name goes out at once.
            assertEquals(List.of("§bSpawn"), received(run.run("move alice 5 64 5", "wait 2"), "alice", "action bar"));
            // The other plugin sends HP every 20 ticks after a 40-tick quiet spell.
            List<String> out = run.run("wait 40", "actionbar alice system HP", "wait 20", "actionbar alice system HP",
                    "wait 20", "actionbar alice system HP", "wait 50");
            // Refilled after 30 ticks, then held back while the other plug-in keeps sending.
            assertEquals(List.of("§bSpawn", "HP  §bSpawn", "HP  §bSpawn", "HP  §bSpawn"), received(out, "alice", "action bar"));
            // Once the other plug-in has been quiet for 70 ticks, the area name is sent again.
            assertEquals(List.of("§bSpawn"), received(run.run("wait 40"), "alice", "action bar"));
        }
    }

    @Test
    void followsTheModeAndProviderSettings() throws Exception {
        // Each case holds the config line, whether PacketEvents is present, and the warnings
        // expected in the log.
        String[][] cases = {
            {"mode: standalone", "true"},
            {"mode: merge", "false", "[OnArea] WARNING: [ActionBar] ProtocolLib または PacketEvents が見つかりません。従来の動作（standalone）で動作します。"},
            {"mode: merge\n  merge:\n    provider: protocollib", "true", "[OnArea] WARNING: [ActionBar] 指定された protocollib を利用できません。従来の動作（standalone）で動作します。"},
            {"mode: sometimes\n  merge:\n    provider: netty", "true", "[OnArea] WARNING: action-bar.mode の値が不正です: sometimes（auto として扱います）",
                "[OnArea] WARNING: action-bar.merge.provider の値が不正です: netty（auto として扱います）"},
        };
        for (String[] settings : cases) {
            // The array's identity hash gives each case its own folder.
            Path folder = dir.resolve(String.valueOf(settings.hashCode()));
            write(folder, "config.yml", "config-version: 1\naction-bar:\n  keep-alive: false\n  " + settings[0] + "\n");
            try (StandInRun run = new StandInRun(folder, Boolean.parseBoolean(settings[1]))) {
                // Only the invalid-mode case merges, because invalid values fall back to auto and
                // PacketEvents is present. Standalone ignores the library. Merge without any
                // library, or with an unavailable protocollib, falls back to standalone.
                boolean merging = settings[0].startsWith("mode: sometimes");
                assertEquals(merging, run.server.output().contains(MERGING), settings[0]);
                for (int i = 2; i < settings.length; i++) {
                    assertTrue(run.server.output().contains(settings[i]), settings[i]);
                }
                run.run(SPAWN);
                List<String> out = run.run("move alice 5 64 5", "actionbar alice title HP");
                // In standalone mode the other plugin's HP passes unchanged after the area name.
                assertEquals(List.of("§bSpawn", merging ? "HP  §bSpawn" : "HP"), received(out, "alice", "action bar"), settings[0]);
            }
        }
    }
}
