package dev.aek.shootingstardemo.client.fx;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2fStack;

/**
 * HUDs are laid out on a virtual frame {@link #HEIGHT} units tall; the
 * pose is scaled so that frame fills the real gui height.
 */
public final class Overlay {
    static final float HEIGHT = 710F;
    private static float scale = 1F;
    private static int depth;

    private Overlay() {
    }

    /** Start of a frame's HUD: applies the virtual-height scale. */
    public static void begin(GuiGraphicsExtractor g) {
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        // Only the outermost begin fixes and applies the scale; nested content is already
        // scaled. Every begin must be paired with an end.
        if (depth++ == 0) {
            // For example, a gui height of 355 gives scale 0.5.
            scale = g.guiHeight() / HEIGHT;
            pose.scale(scale, scale);
        }
    }

    /** Pops the scale pushed by {@link #begin}. */
    public static void end(GuiGraphicsExtractor g) {
        g.pose().popMatrix();
        if (--depth == 0) {
            // Outside begin/end, width and height report the plain gui size.
            scale = 1F;
        }
    }

    /** Width of the virtual frame. */
    public static int width(GuiGraphicsExtractor g) {
        // Rounding up makes the virtual frame cover the whole gui.
        return (int) Math.ceil(g.guiWidth() / scale);
    }

    /** Height of the virtual frame. */
    public static int height(GuiGraphicsExtractor g) {
        return (int) Math.ceil(g.guiHeight() / scale);
    }
}
