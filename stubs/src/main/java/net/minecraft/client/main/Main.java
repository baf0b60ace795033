// Stand-in for Minecraft's client main class: starts the session and feeds it the commands typed on standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class Main {
    /** No argument: the title screen. --quickPlaySingleplayer: straight into a flat world. */
    public static void main(String[] args) throws IOException {
        Session session = new Session(System.out);
        session.start(List.of(args).contains("--quickPlaySingleplayer"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; session.running() && (line = in.readLine()) != null; ) {
            if (!session.command(line)) System.out.println("[?] " + line);
        }
        session.disconnect();
    }
}
