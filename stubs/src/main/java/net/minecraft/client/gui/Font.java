// Stand-in for Minecraft's Font: only what the mod calls. A fixed-advance metric: every character 6 px wide, lines 9 px.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.min(Math.max(maxWidth, 0) / ADVANCE, text.codePointCount(0, text.length()));
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Wraps at spaces (and at line breaks); a word wider than the width is cut where it must be. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String longer = line.isEmpty() ? word : line + " " + word;
                if (width(longer) <= maxWidth || line.isEmpty() && word.isEmpty()) {
                    line = longer;
                    continue;
                }
                if (!line.isEmpty()) lines.add(FormattedCharSequence.forward(line));
                line = word;
                while (width(line) > maxWidth && maxWidth >= ADVANCE) {
                    String head = plainSubstrByWidth(line, maxWidth);
                    lines.add(FormattedCharSequence.forward(head));
                    line = line.substring(head.length());
                }
            }
            lines.add(FormattedCharSequence.forward(line));
        }
        return lines;
    }
}
