// Stand-in server for trying and testing the plug-in (see README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in server: the console start. Arguments: [--packetevents] [--dir &lt;folder&gt;] &lt;plugin jar&gt;.
 * Reads input lines (see {@link StandInServer#execute}) until stop or the end of input.
 */
public final class Main {

    private Main() {}

    public static void main(String[] args) throws Exception {
        boolean packetEvents = false;
        File folder = new File("server");
        File jar = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--packetevents" -> packetEvents = true;
                case "--dir" -> folder = new File(args[++i]);
                default -> jar = new File(args[i]);
            }
        }
        if (jar == null) {
            System.err.println("usage: java -jar stand-in-server.jar [--packetevents] [--dir <folder>] <plugin jar>");
            System.exit(2);
        }
        StandInServer server = StandInServer.start(jar, folder, packetEvents);
        server.print("Ready. Input: join, move, cmd, tab, actionbar, wait, quit, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; server.isRunning() && (line = in.readLine()) != null; ) {
            server.execute(line);
        }
        server.stop();
    }
}
