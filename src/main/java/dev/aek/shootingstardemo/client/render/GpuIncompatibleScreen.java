/*
 * Full-screen message for a failed GpuCheck.Result that stacks a title, a body, one bulleted line
 * per problem, the renderer and version, and a hint by passing a running y through paragraph().
 * Its single button stops the client, and Escape does not close it.
 */
package dev.aek.shootingstardemo.client.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Lists why the GPU cannot run the effects and offers only to quit the game.
 */
public final class GpuIncompatibleScreen extends Screen {

    private static final int RED = 0xFFFF3348;
    private final GpuCheck.Result result;

    public GpuIncompatibleScreen(GpuCheck.Result result) {
        super(Component.translatable("gui.shooting_star_demo.gpu.title"));
        this.result = result;
    }

    @Override
    protected void init() {
        // A 150-wide button centered horizontally, 44 pixels above the bottom edge; a width of 854
        // puts its left side at 352.
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.shooting_star_demo.gpu.exit"),
                        button -> minecraft.stop())
                .bounds(width / 2 - 75, height - 44, 150, 20)
                .build());
    }

    /** Cannot be closed with Escape. */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    /** Does not pause the game. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        graphics.fill(0, 0, width, height, 0xFF07060E);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        super.extractRenderState(graphics, mouseX, mouseY, partial);
        int cx = width / 2;
        // Text wraps at 360 pixels, or 20 pixels inside the window width on narrow windows; the
        // block starts 90 above center but never above y 28.
        int wrap = Math.min(360, width - 40);
        int y = Math.max(28, height / 2 - 90);

        graphics.centeredText(font, title, cx, y, RED);
        y += 18;
        y = paragraph(graphics, Component.translatable("gui.shooting_star_demo.gpu.body"), cx, y, wrap, 0xFFE8E6F0);
        y += 8;
        for (Component problem : result.problems()) {
            Component line = Component.literal("\u2022 ").append(problem);
            // The extra 2 pixels set the bulleted problems apart.
            y = paragraph(graphics, line, cx, y, wrap, 0xFFFFB0B8) + 2;
        }
        y += 8;
        y = paragraph(graphics,
                Component.translatable("gui.shooting_star_demo.gpu.card", result.renderer(), result.version()),
                cx, y, wrap, 0xFF8C88A8) + 10;
        paragraph(graphics, Component.translatable("gui.shooting_star_demo.gpu.hint"), cx, y, wrap, 0xFFB8B4CC);
    }

    /** Returns the y just past the block. */
    private int paragraph(GuiGraphicsExtractor graphics, Component text, int cx, int y, int wrap, int color) {
        // Each wrapped line moves y down by lineHeight plus 1; with a 9-pixel font, text split
        // into 3 lines returns y + 30.
        for (FormattedCharSequence line : font.split(text, wrap)) {
            graphics.centeredText(font, line, cx, y, color);
            y += font.lineHeight + 1;
        }
        return y;
    }
}
