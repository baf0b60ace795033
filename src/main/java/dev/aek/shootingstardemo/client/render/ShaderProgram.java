package dev.aek.shootingstardemo.client.render;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * One effect program: a full-screen triangle vertex stage and a fragment stage read from
 * {@code assets/shooting_star_demo/shaders/fx/<name>.fsh}.
 */
public final class ShaderProgram {

    /**
     * Drawn with an empty VAO and 3 vertices: ids 0, 1, 2 give (0,0), (2,0), (0,2) in uv,
     * one triangle that covers the screen. uv is 0..1 across the screen.
     */
    private static final String VERTEX = """
            #version 330 core
            out vec2 uv;
            void main() {
                uv = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
                gl_Position = vec4(uv * 2.0 - 1.0, 0.0, 1.0);
            }
            """;

    public final int id;
    private final Map<String, Integer> locations = new HashMap<>();

    private ShaderProgram(int id) {
        this.id = id;
    }

    public static String readSource(String name) throws IOException {
        String path = "/assets/shooting_star_demo/shaders/fx/" + name + ".fsh";
        try (InputStream in = ShaderProgram.class.getResourceAsStream(path)) {
            if (in == null) throw new FileNotFoundException(path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Compiles and links; a failure throws with the GL info log as the message. */
    public static ShaderProgram compile(String name, String fragment) {
        int vertex = stage(name, GL20.GL_VERTEX_SHADER, VERTEX);
        int frag;
        try {
            frag = stage(name, GL20.GL_FRAGMENT_SHADER, fragment);
        } catch (RuntimeException e) {
            GL20.glDeleteShader(vertex);
            throw e;
        }
        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertex);
        GL20.glAttachShader(program, frag);
        GL20.glLinkProgram(program);
        // The program keeps what it linked; the shader objects are no longer needed.
        GL20.glDetachShader(program, vertex);
        GL20.glDetachShader(program, frag);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(frag);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(program);
            GL20.glDeleteProgram(program);
            throw new IllegalStateException(name + ": link failed: " + log.strip());
        }
        return new ShaderProgram(program);
    }

    private static int stage(String name, int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException(name + (type == GL20.GL_VERTEX_SHADER ? ".vsh" : ".fsh")
                    + ": compile failed: " + log.strip());
        }
        return shader;
    }

    /** The uniform's location, or -1 when the program has no such active uniform. */
    public int location(String uniform) {
        return locations.computeIfAbsent(uniform, u -> GL20.glGetUniformLocation(id, u));
    }

    public void close() {
        GL20.glDeleteProgram(id);
    }
}
