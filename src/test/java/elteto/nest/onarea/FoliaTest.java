/*
 * Checks that with Folia's marker class on the class path, SchedulerFactory picks
 * FoliaSchedulerWrapper. It then checks that the action bar, debug outlines, clearing on exit and
 * quitting all run on it, in order.
 */
package elteto.nest.onarea;

import static elteto.nest.onarea.StandInRun.SPAWN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;
import java.util.List;

import elteto.nest.onarea.scheduler.FoliaSchedulerWrapper;
import elteto.nest.onarea.scheduler.SchedulerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs alone, with Folia's marker class on the class path (see plugin-pom.xml). */
class FoliaTest {

    @TempDir
    Path dir;

    @Test
    void runsOnFoliasSchedulers() throws Exception {
        // Only the presence of the marker class decides this; the plugin argument is null.
        assertInstanceOf(FoliaSchedulerWrapper.class, SchedulerFactory.create(null));
        // force-clear-on-exit makes leaving the area send an empty action bar.
        StandInRun.write(dir, "config.yml", "config-version: 1\naction-bar:\n  force-clear-on-exit: true\n");
        try (StandInRun run = new StandInRun(dir, false)) {
            run.run(SPAWN);
            List<String> out = run.run("move alice 5 64 5", "wait 25", "cmd alice onarea debug", "wait 2",
                    "cmd alice onarea debug", "wait 25", "move alice 50 64 5", "wait 2", "move alice 5 64 5", "wait 2",
                    "quit alice", "wait 25");
            // Only lines naming alice are kept. The empty action bar is the clear after moving to
            // x 50, and re-entering at x 5 shows Spawn again.
            assertEquals(List.of("[alice] action bar: §bSpawn", "[alice] action bar: §bSpawn",
                    "[alice] chat: §aDebug mode enabled: area outlines are shown.", "[alice] particles: 540 END_ROD",
                    "[alice] chat: §cDebug mode disabled.", "[alice] action bar: §bSpawn", "[alice] action bar: ",
                    "[alice] action bar: §bSpawn", "alice left the game"),
                    out.stream().filter(line -> line.contains("alice")).toList());
        }
    }
}
