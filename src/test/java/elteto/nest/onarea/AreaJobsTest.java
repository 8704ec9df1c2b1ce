/*
 * End-to-end tests that start the plugin from target/classes in a test server rooted at a
 * temporary folder. Each test feeds scripted lines (join, cmd, move, wait, tab, quit, stop) and
 * compares what each player received on the chat, action bar or particles channel. Every run sits
 * in try-with-resources so the server is stopped. A second run on the same folder checks what
 * survives a restart. SPAWN prepares alice and the area spawn from (0, 60, 0) to (10, 70, 10).
 */
package elteto.nest.onarea;

import static elteto.nest.onarea.StandInRun.SPAWN;
import static elteto.nest.onarea.StandInRun.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AreaJobsTest {

    @TempDir
    Path dir;

    @Test
    void startsStopsAndKeepsAreasAcrossRestart() throws Exception {
        // The first run creates spawn and stops. The second run on the same folder must still list
        // it, so areas persist across a restart.
        try (StandInRun run = new StandInRun(dir, false)) {
            assertTrue(run.server.output().contains("[OnArea] INFO: OnArea has been enabled."));
            run.run(SPAWN);
            assertTrue(run.run("stop").contains("[OnArea] INFO: OnArea has been disabled."));
        }
        try (StandInRun run = new StandInRun(dir, false)) {
            assertEquals(List.of("§6===== Areas =====", "§espawn§f - §bSpawn"),
                    received(run.run("join alice", "cmd alice onarea list"), "alice", "chat"));
        }
    }

    @Test
    void showsHelpAndAnswersTheConsole() throws Exception {
        try (StandInRun run = new StandInRun(dir, false)) {
            // Bare onarea prints the 9-line help, and an unknown subcommand such as teleport
            // prints the same help.
            List<String> help = received(run.run("join alice", "cmd alice onarea"), "alice", "chat");
            assertEquals(9, help.size());
            assertEquals("§6===== OnArea Help =====", help.get(0));
            assertEquals(help, received(run.run("cmd alice onarea teleport"), "alice", "chat"));
            // Commands from the console are refused with a message instead of being run.
            assertEquals(List.of("[console] §cThis command can only be used by players."), run.run("cmd console onarea list"));
        }
    }

    @Test
    void setsCornersByCoordinatesOrPlace() throws Exception {
        try (StandInRun run = new StandInRun(dir, false)) {
            // With no numbers, pos1 takes the player's block position, so z -3.2 floors to -4. A
            // non-integer argument such as x is rejected.
            List<String> out = run.run("join alice", "cmd alice onarea pos0 1 2 3", "move alice 2.7 64 -3.2",
                    "cmd alice onarea pos1", "cmd alice onarea pos0 1 x 3");
            assertEquals(List.of("§aPosition 0 set to 1, 2, 3.", "§aPosition 1 set to your current location (2, 64, -4).",
                    "§cInvalid coordinates. Use whole numbers."), received(out, "alice", "chat"));
        }
    }

    @Test
    void createsEditsDeletesAndListsAreas() throws Exception {
        try (StandInRun run = new StandInRun(dir, false)) {
            // Traced order: create without a name prints usage; create before both corners are set
            // is refused; a pos1 in the nether makes create fail the same-world check. Ids compare
            // without case, so SPAWN clashes with spawn, edit Spawn finds it and delete SPAWN
            // removes it. The display name is joined from the remaining arguments, with & turned
            // into §.
            List<String> out = run.run("join alice", "cmd alice onarea create spawn", "cmd alice onarea create spawn Spawn",
                    "cmd alice onarea pos0 0 60 0", "move alice 5 64 5 nether", "cmd alice onarea pos1",
                    "cmd alice onarea create spawn Spawn", "move alice 5 64 5 world", "cmd alice onarea pos1 10 70 10",
                    "cmd alice onarea create spawn &bSpawn Town", "cmd alice onarea create SPAWN Other",
                    "cmd alice onarea edit spawn", "cmd alice onarea edit Spawn &aMain &lHall", "cmd alice onarea delete",
                    "cmd alice onarea delete nowhere", "cmd alice onarea list", "cmd alice onarea delete SPAWN", "cmd alice onarea list");
            assertEquals(List.of(
                    "§cUsage: /onarea create <id> <display name>",
                    "§cSet both pos0 and pos1 first.",
                    "§aPosition 0 set to 0, 60, 0.",
                    "§aPosition 1 set to your current location (5, 64, 5).",
                    "§cpos0 and pos1 must be in the same world.",
                    "§aPosition 1 set to 10, 70, 10.",
                    "§aArea 'spawn' has been created.",
                    "§cAn area with ID 'SPAWN' already exists.",
                    "§cUsage: /onarea edit <id> <display name>",
                    "§aThe display name of area 'Spawn' has been changed.",
                    "§cUsage: /onarea delete <id>",
                    "§cArea 'nowhere' was not found.",
                    "§6===== Areas =====",
                    "§espawn§f - §aMain §lHall",
                    "§aArea 'SPAWN' has been deleted.",
                    "§6===== Areas ====="), received(out, "alice", "chat"));
        }
    }

    @Test
    void showsTheAreaNameOnTheActionBar() throws Exception {
        try (StandInRun run = new StandInRun(dir, false)) {
            run.run(SPAWN);
            // market starts at x 11, right next to spawn, which ends at x 10, so one block step
            // moves between the two areas.
            run.run("cmd alice onarea pos0 11 60 0", "cmd alice onarea pos1 20 70 10", "cmd alice onarea create market &eMarket");
            // Both ends of an area are inside it: block -1 is not, block 10 is, block 11 is the market.
            List<String> out = run.run("move alice -0.5 64 5", "move alice 10.9 64 5", "wait 45", "move alice 11 64 5",
                    "wait 5", "move alice 30 64 5", "wait 25");
            assertEquals(List.of("§bSpawn", "§bSpawn", "§bSpawn", "§eMarket"), received(out, "alice", "action bar"));
            // A quit drops the player's state: back in the same area, the name is shown again.
            out = run.run("move alice 5 64 5", "wait 2", "quit alice", "wait 25", "join alice", "move alice 6 64 5", "wait 2");
            assertEquals(List.of("§bSpawn", "§bSpawn"), received(out, "alice", "action bar"));
        }
        // This config turns keep-alive off and force-clear-on-exit on. Spawn is then shown only
        // once during the 45-tick wait, and leaving sends an empty bar.
        StandInRun.write(dir, "config.yml", "config-version: 1\naction-bar:\n  keep-alive: false\n  force-clear-on-exit: true\n");
        try (StandInRun run = new StandInRun(dir, false)) {
            List<String> out = run.run("join alice", "move alice 5 64 5", "wait 45", "move alice 30 64 5", "wait 2");
            assertEquals(List.of("§bSpawn", ""), received(out, "alice", "action bar"));
        }
    }

    @Test
    void drawsOutlinesInDebugMode() throws Exception {
        try (StandInRun run = new StandInRun(dir, false)) {
            run.run(SPAWN);
            // cave lies in the nether while alice ends up in world, so its outline must not appear
            // for her.
            run.run("join bob", "move alice 0 64 0 nether", "cmd alice onarea pos0 0 0 0", "cmd alice onarea pos1 1 1 1",
                    "cmd alice onarea create cave Cave", "move alice 50 64 50 world");
            // Only the area in the player's world: its 12 edges of 11 blocks at 4 particles a block.
            List<String> out = run.run("cmd alice onarea debug", "wait 41");
            // Three draws of 540 particles each during the 41-tick wait.
            assertEquals(Collections.nCopies(3, "540 END_ROD"), received(out, "alice", "particles"));
            // bob turns debug on while alice turns it off, so only bob sees outlines afterwards.
            out = run.run("cmd bob onarea debug", "cmd alice onarea debug", "wait 21");
            assertEquals(List.of(), received(out, "alice", "particles"));
            assertEquals(List.of("540 END_ROD"), received(out, "bob", "particles"));
            // Once nobody is left the renderer stops, so the next start draws at once.
            out = run.run("cmd bob onarea debug", "wait 10", "cmd alice onarea debug", "wait 2");
            // alice gets a draw within 2 ticks of turning debug on again.
            assertEquals(List.of("540 END_ROD"), received(out, "alice", "particles"));
        }
    }

    @Test
    void completesSubcommandsAreaIdsAndLanguages() throws Exception {
        try (StandInRun run = new StandInRun(dir, false)) {
            run.run(SPAWN);
            // Completions are sorted and match prefixes without case, so DE gives debug and
            // delete. lang offers the language codes plus reset.
            assertEquals(List.of("[alice] tab: [create, debug, delete, edit, lang, list, pos0, pos1]",
                    "[alice] tab: [debug, delete]", "[alice] tab: [spawn]",
                    "[alice] tab: [de, en, es, fr, ja, ko, pt, reset, ru, zh]", "[alice] tab: [reset, ru]"),
                    run.run("tab alice onarea ", "tab alice onarea DE", "tab alice onarea delete S",
                            "tab alice onarea lang ", "tab alice onarea lang r"));
        }
    }
}
