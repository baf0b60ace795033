// Stand-in for Minecraft's FormattedCharSequence: only what the mod calls. A line of text ready to draw; the stand-in
// keeps its characters and drops the style.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
