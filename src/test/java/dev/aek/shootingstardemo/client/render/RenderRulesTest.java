/*
 * Unit tests of ScreenFx's accumulators and FxTextures.pack, with no running game. The impact
 * tests check that the strongest hit keeps its mode and place. Flash adds up without limit, while
 * vignette stops at 1, and both mix colours weighted by amount. reset and idle are checked against
 * every public instance float found by reflection. The pack tests build small images in memory and
 * check the bytes pack returns.
 */
package dev.aek.shootingstardemo.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The rules of the frame's screen effects and of the packed effect textures. */
class RenderRulesTest {
    /**
     * Tolerance for float comparisons, where division gives results such as 4/6.
     */
    private static final float E = 1e-6F;

    @Test
    void theStrongestImpactKeepsItsModeAndPlace() {
        ScreenFx fx = new ScreenFx();
        fx.addImpact(.5F, 1, .2F, .3F);
        // A weaker impact (.3 < .5) changes nothing, so all four fields keep the first impact.
        fx.addImpact(.3F, 2, .9F, .9F);
        assertArrayEquals(new float[] {.5F, 1, .2F, .3F}, new float[] {fx.impact, fx.impactMode, fx.impactX, fx.impactY});
        fx.addImpact(.8F, 3, .7F, .6F);
        // A stronger impact replaces the strength, the mode and the position together.
        assertArrayEquals(new float[] {.8F, 3, .7F, .6F}, new float[] {fx.impact, fx.impactMode, fx.impactX, fx.impactY});
    }

    @Test
    void flashAddsUpPastOneAndMixesColoursByAmount() {
        ScreenFx fx = new ScreenFx();
        fx.addFlash(0xFF0000, 4F);
        fx.addFlash(0x0000FF, 2F);
        // Amounts add to 4 + 2 = 6, and the colours are weighted by their share: red 4/6, blue
        // 2/6.
        assertArrayEquals(new float[] {6F, 4F / 6, 0F, 2F / 6}, new float[] {fx.flash, fx.flashR, fx.flashG, fx.flashB}, E);
    }

    @Test
    void vignetteMixesColoursByAmountAndStopsAtOne() {
        ScreenFx fx = new ScreenFx();
        fx.addVignette(0xFF0000, .6F);
        fx.addVignette(0x00FF00, .6F);
        // Amounts .6 + .6 stop at 1; the colours mix evenly, .6/1.2 = .5 for red and for green.
        assertArrayEquals(new float[] {1F, .5F, .5F, 0F}, new float[] {fx.vignette, fx.vignetteR, fx.vignetteG, fx.vignetteB}, E);
    }

    @Test
    void resetClearsEveryEffectAndLeavesNoRewind() throws IllegalAccessException {
        ScreenFx fx = new ScreenFx();
        for (Field f : effectFields()) f.setFloat(fx, .7F);
        fx.addFlash(0xFFFFFF, 3F);
        fx.reset();
        assertTrue(fx.idle());
        // A negative rewind means there is no rewind, since a rewind of 0 counts as one starting.
        assertTrue(fx.rewind < 0F);
        assertEquals(0F, fx.flashR);
    }

    @Test
    void anyOneEffectOrARewindAtAgeZeroMakesTheFrameBusy() throws IllegalAccessException {
        // Colours, positions, the mode and the bloom radius only shape an effect; they start none.
        Set<String> shaping = Set.of("bloomRadius", "impactMode", "impactX", "impactY", "flashR", "flashG", "flashB",
                "vignetteR", "vignetteG", "vignetteB", "rewindTear");
        for (Field f : effectFields()) {
            ScreenFx fx = new ScreenFx();
            // rewind is set to 0 to test a rewind at age zero; every other field gets a small
            // positive value.
            f.setFloat(fx, f.getName().equals("rewind") ? 0F : .01F);
            assertEquals(shaping.contains(f.getName()), fx.idle(), f.getName());
        }
    }

    private static Field[] effectFields() {
        // getFields returns only public fields; static ones are dropped, so only the per-frame
        // effect values remain.
        return Arrays.stream(ScreenFx.class.getFields()).filter(f -> !Modifier.isStatic(f.getModifiers()))
                .toArray(Field[]::new);
    }

    @Test
    void oneImageKeepsItsColoursAndAlpha() {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0x80112233);
        // An ARGB pixel 0x80112233 is packed in the order red, green, blue, alpha.
        assertArrayEquals(new byte[] {0x11, 0x22, 0x33, (byte) 0x80}, FxTextures.pack(image));
    }

    @Test
    void joinedImagesGiveOneChannelEachFromTheirRedAtTheFirstImagesSize() {
        // A 2x1 grey image and a 1x1 one: the second is sampled at the nearest pixel for both.
        BufferedImage first = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        first.setRGB(0, 0, 0x102030);
        first.setRGB(1, 0, 0x405060);
        BufferedImage second = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        second.setRGB(0, 0, 0x907060);
        // Each pixel packs first's red, then second's red, then 0 and 255: 0x10 and 0x90, then
        // 0x40 and 0x90 again.
        assertArrayEquals(new byte[] {0x10, (byte) 0x90, 0, (byte) 255, 0x40, (byte) 0x90, 0, (byte) 255},
                FxTextures.pack(first, second));
    }
}
