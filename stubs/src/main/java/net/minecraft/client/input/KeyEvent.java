// Stand-in for Minecraft's KeyEvent: only what the mod calls. Key codes as InputConstants numbers them.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int ESCAPE = 41;

    public boolean isEscape() {
        return key == ESCAPE;
    }
}
