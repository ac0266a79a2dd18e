// Stand-in for the game's launcher (host): starts the integrated game with the mod (see Game) and reads the player's actions, one a line, from standard input.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Launcher {
    private Launcher() {}

    /** Prints the start, performs each line of standard input, and at its end stops the server and returns. */
    public static void main(String[] args) throws IOException {
        // The game's log (INFO and up) goes to standard error, also under mvn -q, which sets slf4j-simple's level to error.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        Game game = Game.start();
        System.out.print(game.startOutput());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) game.perform(line);
        game.stop();
        System.out.flush();
    }
}
