package dev.aek.shootingstardemo.client;

import dev.aek.shootingstardemo.ShootingStarDemo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2fStack;

/**
 * The demo notice drawn small above the hotbar over a dark panel, with the
 * handle inside it drawn in red.
 */
public final class DemoWatermark {

    private static final float SCALE = 0.75f;
    private static final int TEXT = 0xFFEDEDED; // light grey
    private static final int RED = 0xFFFF3348;  // the handle, always red

    private DemoWatermark() {}

    /** The height of one scaled line plus padding. */
    public static int height() {
        var font = Minecraft.getInstance().font;
        // Rounded up, then 2 pixels of padding: with lineHeight of 9, ceil(6.75) + 2 gives 9.
        return (int) Math.ceil(font.lineHeight * SCALE) + 2;
    }

    public static void render(GuiGraphicsExtractor g) {
        var mc = Minecraft.getInstance();
        var font = mc.font;
        String notice = ShootingStarDemo.DEMO_NOTICE;
        int scaledWidth = (int) Math.ceil(font.width(notice) * SCALE);
        // x is half of what is left once the scaled width is subtracted.
        int x = (g.guiWidth() - scaledWidth) / 2;
        // Above the hotbar, and higher still when the player can be hurt and
        // the health and food bars are shown.
        boolean survival = mc.gameMode != null && mc.gameMode.canHurtPlayer();
        int y = g.guiHeight() - (survival ? 50 : 24) - height();

        // The panel reaches one pixel beyond the text on each side and at the top; the 0x8C alpha
        // keeps it translucent.
        g.fill(x - 1, y - 1, x + scaledWidth + 1, y + height() - 1, 0x8C000000);
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        // Translating before scaling keeps x and y in unscaled pixels while the pieces are drawn
        // from 0,0 in scaled space.
        pose.translate(x, y);
        pose.scale(SCALE, SCALE);
        String handle = ShootingStarDemo.DEMO_HANDLE;
        int at = notice.indexOf(handle);
        if (at < 0) {
            g.text(font, notice, 0, 0, TEXT, false);
        } else {
            int cursor = 0;
            cursor = drawn(g, font, notice.substring(0, at), cursor, TEXT);
            cursor = drawn(g, font, handle, cursor, RED);
            drawn(g, font, notice.substring(at + handle.length()), cursor, TEXT);
        }
        // Balances pushMatrix above; both branches reach this line.
        pose.popMatrix();
    }

    /** Draws a piece of the line and returns the x where the next piece starts. */
    private static int drawn(GuiGraphicsExtractor g, Font font,
                             String text, int x, int color) {
        g.text(font, text, x, 0, color, false);
        // Unscaled width, since the pose already applies SCALE to every piece.
        return x + font.width(text);
    }
}
