package dev.aek.shootingstardemo.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.aek.shootingstardemo.ShootingStarDemo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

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
        var font = Minecraft.m_91087_().f_91062_;
        // Rounded up, then 2 pixels of padding: with f_92710_ of 9, ceil(6.75) + 2 gives 9.
        return (int) Math.ceil(font.f_92710_ * SCALE) + 2;
    }

    public static void render(GuiGraphics g) {
        var mc = Minecraft.m_91087_();
        var font = mc.f_91062_;
        String notice = ShootingStarDemo.DEMO_NOTICE;
        int scaledWidth = (int) Math.ceil(font.m_92895_(notice) * SCALE);
        // x is half of what is left once the scaled width is subtracted.
        int x = (g.m_280182_() - scaledWidth) / 2;
        // Above the hotbar, and higher still when the player can be hurt and
        // the health and food bars are shown.
        boolean survival = mc.f_91072_ != null && mc.f_91072_.m_105205_();
        int y = g.m_280206_() - (survival ? 50 : 24) - height();

        // The panel reaches one pixel beyond the text on each side and at the top; the 0x8C alpha
        // keeps it translucent.
        g.m_280509_(x - 1, y - 1, x + scaledWidth + 1, y + height() - 1, 0x8C000000);
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Translating before scaling keeps x and y in unscaled pixels while the pieces are drawn
        // from 0,0 in scaled space.
        pose.m_252880_(x, y, 0);
        pose.m_85841_(SCALE, SCALE, 1f);
        String handle = ShootingStarDemo.DEMO_HANDLE;
        int at = notice.indexOf(handle);
        if (at < 0) {
            g.m_280056_(font, notice, 0, 0, TEXT, false);
        } else {
            int cursor = 0;
            cursor = drawn(g, font, notice.substring(0, at), cursor, TEXT);
            cursor = drawn(g, font, handle, cursor, RED);
            drawn(g, font, notice.substring(at + handle.length()), cursor, TEXT);
        }
        // Balances m_85836_ above; both branches reach this line.
        pose.m_85849_();
    }

    /** Draws a piece of the line and returns the x where the next piece starts. */
    private static int drawn(GuiGraphics g, Font font,
                             String text, int x, int color) {
        g.m_280056_(font, text, x, 0, color, false);
        // Unscaled width, since the pose already applies SCALE to every piece.
        return x + font.m_92895_(text);
    }
}
