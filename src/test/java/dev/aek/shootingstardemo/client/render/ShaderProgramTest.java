/*
 * Compiles effect programs on the GL context of the started game, which is why the session is
 * opened before any test. Two tests give bad fragment sources and check that the unchecked
 * exception carries the program name and the GL log, once for a compile error and once for a link
 * error. A parameterized test reads every program that ShaderWarmup lists, compiles and links it,
 * then closes it.
 */
package dev.aek.shootingstardemo.client.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.aek.shootingstardemo.launch.TestGame;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/** The effect programs on a real GL 3.3 core context (Mesa under Xvfb): the started game's window. */
class ShaderProgramTest {

    @BeforeAll
    static void open() {
        // Starting the session first gives the tests a live GL context to compile in.
        TestGame.session();
    }

    @Test
    void aFragmentThatDoesNotCompileThrowsUncheckedWithTheGlLog() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> ShaderProgram.compile("broken",
                "#version 330 core\nout vec4 color;\nvoid main() { color = vec4(no_such_value); }\n"));
        // A compile error's message starts with the fragment's name plus ".fsh" and quotes the GL
        // log, which names the undeclared identifier.
        assertTrue(e.getMessage().startsWith("broken.fsh"), e.getMessage());
        assertTrue(e.getMessage().contains("no_such_value"), e.getMessage());
    }

    @Test
    void aFragmentThatDoesNotLinkThrowsUncheckedWithTheGlLog() {
        // It compiles, but a stage without main() cannot link.
        RuntimeException e = assertThrows(RuntimeException.class, () -> ShaderProgram.compile("headless",
                "#version 330 core\nout vec4 color;\nvoid paint() { color = vec4(1.0); }\n"));
        assertTrue(e.getMessage().startsWith("headless: link failed: "), e.getMessage());
        // The GL link log after the prefix must not be empty.
        assertFalse(e.getMessage().endsWith("link failed: "), e.getMessage());
    }

    /** The programs under shaders/fx, as the warm-up lists them. */
    static List<String> programs() {
        List<String> names = ShaderWarmup.programs();
        // An empty listing fails here in the source method.
        assertFalse(names.isEmpty());
        return names;
    }

    @ParameterizedTest
    @MethodSource("programs")
    void everyFxProgramCompilesAndLinks(String name) throws IOException {
        // Each program is closed after a successful build, so the test does not leave GL programs
        // behind.
        ShaderProgram.compile(name, ShaderProgram.readSource(name)).close();
    }
}
