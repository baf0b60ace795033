package dev.aek.shootingstardemo.launch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.aek.shootingstardemo.ServerTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.main.Session;

/**
 * The started game for client tests, made once per test run (one window, one Minecraft): the session that ./play runs,
 * driven by the same typed commands. What it prints, the mod's log included, is captured and handed back.
 */
public final class TestGame {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static final PrintStream CAPTURE = new PrintStream(OUT, true, StandardCharsets.UTF_8);
    private static Session session;
    /** What printed while the client started: both entrypoints' log lines, the title screen and its GPU check. */
    public static String startLog;

    private TestGame() {
    }

    /** The session: on the first call the entrypoints run and the title screen opens, as with ./play. */
    public static synchronized Session session() {
        if (session == null) {
            // The main entrypoint runs once per JVM, whichever of the server and client tests comes
            // first; its log is kept there and joins the client's here.
            ServerTestSupport.startMod();
            try {
                session = captured(() -> {
                    Session s = new Session(CAPTURE);
                    s.start(false);
                    return s;
                });
            } catch (Exception e) {
                throw new IllegalStateException("The game did not start", e);
            }
            startLog = ServerTestSupport.startLog + take();
        }
        return session;
    }

    /** The session in a flat world, joined as with --quickPlaySingleplayer when it is not in one. */
    public static Session world() {
        Session s = session();
        if (s.server == null) {
            run(() -> {
                s.joinWorld();
                s.tick();
            });
        }
        return s;
    }

    /** Runs the typed commands (as ./play reads them) in order and returns what they printed. */
    public static String run(String... commands) {
        Session s = session();
        return run(() -> {
            for (String command : commands) {
                if (!s.command(command)) {
                    throw new IllegalArgumentException("The command did not run: " + command + "\n" + OUT.toString(StandardCharsets.UTF_8));
                }
            }
        });
    }

    /** Runs the action with the output captured, and returns what it printed. */
    public static synchronized String run(Runnable action) {
        session();
        try {
            captured(() -> {
                action.run();
                return null;
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return take();
    }

    /** Asserts that the output holds each of the parts. */
    public static void assertPrinted(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), out);
    }

    private static <T> T captured(java.util.concurrent.Callable<T> action) throws Exception {
        PrintStream out = System.out, err = System.err;
        System.setOut(CAPTURE);
        System.setErr(CAPTURE);
        try {
            return action.call();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    /** The output since the last call, echoed to the test's own output. */
    private static String take() {
        String text = OUT.toString(StandardCharsets.UTF_8);
        OUT.reset();
        System.out.print(text);
        return text;
    }
}
