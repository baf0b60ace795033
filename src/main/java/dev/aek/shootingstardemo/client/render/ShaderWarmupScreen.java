package dev.aek.shootingstardemo.client.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shows shader warmup progress, compiling programs within a time budget each frame, then moves on
 * to the next screen. Escape leaves early.
 */
public final class ShaderWarmupScreen extends Screen {

    /**
     * Shader work allowed per rendered frame, in nanoseconds (45 ms), so the progress bar keeps
     * redrawing between batches.
     */
    private static final long BUDGET_NANOS = 45_000_000L;

    // Colour stops of the progress bar, sampled piecewise-linearly as the meter fills.
    private static final int[] SPECTRUM = {
            0xFF222C, 0xFF8010, 0xFFE21E, 0x28EC54,
            0x1C84FF, 0x5430FF, 0xBA3CFF};

    private final Screen next;
    /**
     * Set on the first leave(); Escape and tick() can both reach it, and only the first call may
     * switch screens.
     */
    private boolean left;

    public ShaderWarmupScreen(Screen next) {
        super(Component.translatable("gui.shooting_star_demo.warmup.compiling"));
        this.next = next;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Escape skips the wait.
        leave();
    }

    @Override
    public void tick() {
        if (ShaderWarmup.done()) leave();
    }

    private void leave() {
        // Without this guard a later tick could replace the screen the first call already opened.
        if (left) return;
        left = true;
        // A finished warmup with programs that failed to compile reports the incompatibility instead of continuing.
        boolean broken = ShaderWarmup.done() && !ShaderWarmup.broken().isEmpty();
        minecraft.gui.setScreen(broken ? new GpuIncompatibleScreen(GpuCheck.withBrokenShaders(ShaderWarmup.broken())) : next);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        // A flat colour instead of the vanilla background.
        graphics.fill(0, 0, width, height, 0xFF07060E);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        // Compile before drawing, so the counts below include this frame's work.
        if (!ShaderWarmup.done()) ShaderWarmup.step(BUDGET_NANOS);
        super.extractRenderState(graphics, mouseX, mouseY, partial);

        // Floored at 1 so the bar's division never divides by zero when no programs are listed.
        int total = Math.max(ShaderWarmup.programs().size(), 1);
        // Clamped so the filled width never exceeds the bar.
        int done = Math.min(ShaderWarmup.warmed(), total);
        int cx = width / 2, cy = height / 2;
        graphics.centeredText(font, Component.translatable("gui.shooting_star_demo.warmup.title"), cx, cy - 34, 0xFFFFFFFF);
        graphics.centeredText(font, title, cx, cy - 20, 0xFFB8B4CC);

        int barW = Math.min(260, width - 40), x0 = cx - barW / 2, y0 = cy - 3;
        graphics.fill(x0 - 1, y0 - 1, x0 + barW + 1, y0 + 7, 0xFF2A2838);
        graphics.fill(x0, y0, x0 + barW, y0 + 6, 0xFF0E0C16);
        // For example, with a bar 260 wide and 3 of 10 programs warmed, the fill is 78 pixels.
        int fill = barW * done / total;
        // Two-pixel strips, each coloured by its position across the whole bar rather than the
        // filled part, so a strip keeps its colour as the bar grows.
        for (int x = 0; x < fill; x += 2) {
            graphics.fill(x0 + x, y0, x0 + Math.min(x + 2, fill), y0 + 6,
                    0xFF000000 | spectrum((float) x / barW));
        }

        graphics.centeredText(font, done + " / " + total
                + (ShaderWarmup.done() ? "" : "  ·  " + ShaderWarmup.current()), cx, cy + 12, 0xFF8C88A8);
        graphics.centeredText(font, Component.translatable("gui.shooting_star_demo.warmup.skip"),
                cx, height - 20, 0xFF5A566E);
    }

    /** Piecewise-linear sample of the spectrum; {@code t} in [0, 1] across it. */
    private static int spectrum(float t) {
        // Clamping to 0.999 keeps u below 6, so i is at most 5 and the seven stops give six
        // segments; t = 0.5 gives u = 3, i = 3, f = 0, exactly the fourth stop.
        float u = Math.max(0f, Math.min(0.999f, t)) * 6f;
        int i = (int) u;
        float f = u - i;
        int a = SPECTRUM[i];
        int b = SPECTRUM[Math.min(i + 1, 6)];
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * f);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * f);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * f);
        return (r << 16) | (g << 8) | bl;
    }
}
