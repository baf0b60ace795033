package dev.aek.shootingstardemo.client.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Lists why the GPU cannot run the effects and offers only to quit the game.
 */
public final class GpuIncompatibleScreen extends Screen {

    /**
     * Opaque ARGB, as are the other colours passed to the draw calls.
     */
    private static final int RED = 0xFFFF3348;
    private final GpuCheck.Result result;

    public GpuIncompatibleScreen(GpuCheck.Result result) {
        super(Component.m_237115_("gui.shooting_star_demo.gpu.title"));
        this.result = result;
    }

    @Override
    protected void m_7856_() {
        // The only widget: 150 px wide, centred, with its top 44 px above the bottom edge.
        m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.shooting_star_demo.gpu.exit"),
                        button -> f_96541_.m_91395_())
                .m_252987_(f_96543_ / 2 - 75, f_96544_ - 44, 150, 20)
                .m_253136_());
    }

    /** Cannot be closed with Escape. */
    @Override
    public boolean m_6913_() {
        return false;
    }

    /** Does not pause the game. */
    @Override
    public boolean m_7043_() {
        return false;
    }

    private void background(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFF07060E);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // The background is drawn before super so the button renders on top of it.
        background(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partial);
        int cx = f_96543_ / 2;
        // At most 360, with a 20 px margin on each side on narrow windows. A 300 px wide window
        // wraps at 260.
        int wrap = Math.min(360, f_96543_ - 40);
        // Starts 90 px above centre but never higher than 28, so the title stays visible on short
        // windows.
        int y = Math.max(28, f_96544_ / 2 - 90);

        graphics.m_280653_(f_96547_, f_96539_, cx, y, RED);
        y += 18;
        y = paragraph(graphics, Component.m_237115_("gui.shooting_star_demo.gpu.body"), cx, y, wrap, 0xFFE8E6F0);
        y += 8;
        for (Component problem : result.problems()) {
            Component line = Component.m_237113_("\u2022 ").m_7220_(problem);
            // Each problem gets a bullet prefix and an extra 2 px gap below it.
            y = paragraph(graphics, line, cx, y, wrap, 0xFFFFB0B8) + 2;
        }
        y += 8;
        y = paragraph(graphics,
                Component.m_237110_("gui.shooting_star_demo.gpu.card", result.renderer(), result.version()),
                cx, y, wrap, 0xFF8C88A8) + 10;
        paragraph(graphics, Component.m_237115_("gui.shooting_star_demo.gpu.hint"), cx, y, wrap, 0xFFB8B4CC);
    }

    /** Returns the y just past the block. */
    private int paragraph(GuiGraphics graphics, Component text, int cx, int y, int wrap, int color) {
        for (FormattedCharSequence line : f_96547_.m_92923_(text, wrap)) {
            graphics.m_280364_(f_96547_, line, cx, y, color);
            // One pixel of leading between wrapped lines.
            y += f_96547_.f_92710_ + 1;
        }
        return y;
    }
}
