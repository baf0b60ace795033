// Stand-in for Minecraft's Component: only what the mod calls.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Resolved through the lang files when read; args fill %s / %1$s. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text: own content, then every sibling. */
    String getString();

    Style getStyle();

    MutableComponent copy();

    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        return net.minecraft.util.FormattedCharSequence.forward(getString());
    }
}
