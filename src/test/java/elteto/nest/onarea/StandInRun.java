package elteto.nest.onarea;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.StandInServer;

/** Test helper: the plug-in (target/classes) started in the stand-in server, driven by input lines. */
final class StandInRun implements AutoCloseable {

    /** Alice joins in English and makes the area "spawn" from (0, 60, 0) to (10, 70, 10) in world. */
    static final String[] SPAWN = {"join alice en_us", "cmd alice onarea pos0 0 60 0",
            "cmd alice onarea pos1 10 70 10", "cmd alice onarea create spawn &bSpawn"};

    final StandInServer server;

    StandInRun(Path folder, boolean packetEvents) throws Exception {
        server = StandInServer.start(new File("target/classes"), folder.toFile(), packetEvents);
    }

    /** Runs the input lines and returns what the server printed meanwhile. */
    List<String> run(String... lines) throws InterruptedException {
        int from = server.output().size();
        for (String line : lines) {
            server.execute(line);
        }
        return List.copyOf(server.output().subList(from, server.output().size()));
    }

    /** The file in the plug-in's data folder. */
    static Path data(Path folder, String name) {
        return folder.resolve("plugins/OnArea").resolve(name);
    }

    static void write(Path folder, String name, String text) throws IOException {
        Files.createDirectories(data(folder, name).getParent());
        Files.writeString(data(folder, name), text);
    }

    /** What the player received as "chat" or "action bar", in order. */
    static List<String> received(List<String> output, String player, String channel) {
        String prefix = "[" + player + "] " + channel + ": ";
        return output.stream().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
    }

    @Override
    public void close() {
        server.stop();
    }
}
