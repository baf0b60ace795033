package dev.aek.shootingstardemo.client.render;

/**
 * The whole-screen effects of one frame. The effects write into it, mostly by taking the largest
 * value asked for, and PostFxRenderer reads it. Colours are 0..1 per channel.
 */
public final class ScreenFx {

    public float shake, aberration, zoomBlur, bloom, bloomRadius, synthetic;
    public float desaturate, contrast, keepHot, grain, stepFps, freeze, afterimage;
    /** The strongest impact frame: its strength, mode and screen position in UV. */
    public float impact, impactMode, impactX, impactY;
    /** Added up over the frame and not clamped: a strong flash overexposes. */
    public float flash, flashR, flashG, flashB;
    public float vignette, vignetteR, vignetteG, vignetteB;
    /** tape records frames; rewind is the age in seconds to show, negative for none. */
    public float tape, rewind, rewindTear;

    public ScreenFx() {
        reset();
    }

    /** Back to no effect, before the effects write the next frame. */
    public void reset() {
        shake = aberration = zoomBlur = bloom = bloomRadius = synthetic = 0F;
        desaturate = contrast = keepHot = grain = stepFps = freeze = afterimage = 0F;
        impact = impactMode = impactX = impactY = 0F;
        flash = flashR = flashG = flashB = 0F;
        vignette = vignetteR = vignetteG = vignetteB = 0F;
        tape = rewindTear = 0F;
        rewind = -1F;
    }

    /** True when nothing would change the frame. */
    public boolean idle() {
        return shake <= 0F && aberration <= 0F && zoomBlur <= 0F && bloom <= 0F && synthetic <= 0F
                && desaturate <= 0F && contrast <= 0F && keepHot <= 0F && grain <= 0F && stepFps <= 0F
                && freeze <= 0F && afterimage <= 0F && impact <= 0F && flash <= 0F && vignette <= 0F
                && tape <= 0F && rewind < 0F;
    }

    /** The strongest impact of the frame wins, with its mode and position. */
    public void addImpact(float strength, int mode, float u, float v) {
        if (strength <= impact) return;
        impact = strength;
        impactMode = mode;
        impactX = u;
        impactY = v;
    }

    /** Adds to the flash; its colour is the mix of the colours weighted by their amounts. */
    public void addFlash(int rgb, float amount) {
        if (amount <= 0F) return;
        float total = flash + amount;
        flashR = (flashR * flash + (rgb >> 16 & 0xFF) / 255F * amount) / total;
        flashG = (flashG * flash + (rgb >> 8 & 0xFF) / 255F * amount) / total;
        flashB = (flashB * flash + (rgb & 0xFF) / 255F * amount) / total;
        flash = total;
    }

    /** Adds to the vignette like {@link #addFlash}, but its strength stops at 1. */
    public void addVignette(int rgb, float amount) {
        if (amount <= 0F) return;
        float total = vignette + amount;
        vignetteR = (vignetteR * vignette + (rgb >> 16 & 0xFF) / 255F * amount) / total;
        vignetteG = (vignetteG * vignette + (rgb >> 8 & 0xFF) / 255F * amount) / total;
        vignetteB = (vignetteB * vignette + (rgb & 0xFF) / 255F * amount) / total;
        vignette = Math.min(1F, total);
    }
}
