package dev.aek.shootingstardemo.client;

import static dev.aek.shootingstardemo.launch.TestGame.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.aek.shootingstardemo.client.fx.FxManager;
import dev.aek.shootingstardemo.client.fx.Overlay;
import dev.aek.shootingstardemo.client.fx.SpellFx;
import dev.aek.shootingstardemo.launch.TestGame;
import dev.aek.shootingstardemo.net.SpellFxPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Spell effects, cast titles, post effects, watermark, cloud holes and the caster's arm pose from typed input; then FxManager's limit, the silence windows and the projection.
 */
class EffectsTest {
    @BeforeEach
    void freshWorld() {
        TestGame.run("disconnect");
        TestGame.world();
    }

    @AfterEach
    void leave() {
        TestGame.run("disconnect");
    }

    /** The number after {@code label} (a pattern) in the text: "level render drew" in "level render drew 4 triangles" gives 4. */
    private static double number(String text, String label) {
        Matcher m = Pattern.compile(label + " (-?[0-9.]+)").matcher(text);
        assertTrue(m.find(), label + " in " + text);
        return Double.parseDouble(m.group(1));
    }

    @Test
    void theShootingStarPlaysItsSoundsWarningParticlesShakeAndHushAtItsTicks() {
        // Another player's cast, 260 blocks ahead of it: the target is 240 blocks from this one.
        String out = TestGame.run("other 0 ~ ~ ~-500", "tick 9");
        assertPrinted(out, "[sound] play shooting_star_demo:star_arm", "[sound] play shooting_star_demo:star_press",
                "[sound] play shooting_star_demo:star_lock", "[particles] {dust=");
        out = TestGame.run("tick 20", "screen");
        assertTrue(out.contains("  | ORBITAL STRIKE INBOUND\n  | T-16.05\n"), out);
        assertFalse(TestGame.run("tick 322").contains("star_impact"));
        // A sound of the game's at full volume, then tick 352: the impact, and the hush begins.
        out = TestGame.run("sound hostile");
        assertPrinted(out, "[sound] play minecraft:ambient.cave HOSTILE volume 1.0000", "[sound] play shooting_star_demo:star_impact",
                "[sound] pause all except [PLAYERS, MASTER, UI]");
        // The game's other sounds are hushed, player sounds are not, and the view shakes.
        out = TestGame.run("sound hostile", "sound players", "status");
        assertPrinted(out, "[sound] play minecraft:ambient.cave HOSTILE volume 0.0001",
                "[sound] play minecraft:ambient.cave PLAYERS volume 1.0000");
        assertTrue(number(out, "view tilted") > 0, out);
    }

    @Test
    void anotherPlayersCastWithin160BlocksShowsTheTierAndTheName() {
        // Seven Stars lands 400 blocks ahead of the caster: 100 blocks from this player.
        String out = TestGame.run("other 2 ~ ~ ~-300", "tick 10", "screen");
        assertPrinted(out, "  | STELLAR STRIKE INBOUND · 7 NODES\n", "  | T H E   S H O O T I N G   S T A R\n  | SS-04 · Seven Stars\n");
        // Gungnir 260 blocks ahead of it lands 440 blocks from this player: only its warning shows.
        out = TestGame.run("other 1 ~ ~ ~-700", "tick 10", "screen");
        assertTrue(out.contains("  | KINETIC STRIKE INBOUND\n  | T-15.50\n"), out);
        assertFalse(out.contains("SS-03 · Gungnir"), out);
    }

    @Test
    void thePostEffectsCompileTheirProgramsAndDrawEachFrameWithoutProblems() {
        FxManager.reloadShaders();
        String out = TestGame.run("give stellar_remote", "key k", "use", "tick 80", "status");
        for (String program : List.of("depth_copy", "star_beam", "composite", "star_space", "bloom_down", "bloom_up")) {
            assertTrue(out.contains("Compiled spell shader " + program + "\n"), program + "\n" + out);
        }
        // The passes, bloom and composite, besides the watermark's one.
        assertTrue(number(out, "level render drew") > 4, out);
        assertFalse(out.contains("Could not") || out.contains("problem") || out.contains("[chat]"), out);
    }

    @Test
    void theWatermarkIsDrawnWhileTheRemoteIsHeld() {
        assertEquals(0, number(TestGame.run("status"), "level render drew"));
        assertEquals(1, number(TestGame.run("give stellar_remote", "status"), "level render drew"));
    }

    @Test
    void gungnirBoomsAndHolesTheClouds() {
        // Its target is 440 blocks from this player, past the zone, under clouds within reach.
        String out = TestGame.run("other 1 ~ ~ ~-700", "tick 310", "status");
        assertEquals(number(out, "clouds built"), number(out, "clouds built [0-9]+ of"), out);
        out = TestGame.run("tick 60", "status");
        assertTrue(out.contains("[sound] play shooting_star_demo:gungnir_boom"), out);
        assertTrue(number(out, "clouds built") < number(out, "clouds built [0-9]+ of"), out);
    }

    @Test
    void theCastersArmIsPosedWhileItsEffectRuns() {
        String before = TestGame.run("give stellar_remote", "key k", "status");
        assertEquals(0, number(before, "player#[0-9]+: right arm"), 1e-6, before);
        String out = TestGame.run("use", "tick 20", "status");
        assertTrue(number(out, "player#[0-9]+: right arm") < -2, out);
    }

    /** An effect that only counts how it ends. */
    private static final class Probe extends SpellFx {
        final int duration;
        boolean removed;

        Probe(int duration) {
            super(new SpellFxPayload(0, -1, 0, 0, 0, 0, 0, 0, 0F, 0L, new int[0], 0));
            this.duration = duration;
        }

        @Override
        protected void onTick(Minecraft mc, ClientLevel level, int age) {
        }

        @Override
        protected int duration() {
            return duration;
        }

        @Override
        protected void onRemoved() {
            removed = true;
        }
    }

    @Test
    void atMost24EffectsLiveTheOldestGoesFirstAndEachEndsAfterItsLifetime() {
        Minecraft mc = TestGame.session().minecraft;
        List<Probe> probes = new ArrayList<>();
        try {
            for (int i = 0; i < 25; i++) {
                probes.add(new Probe(10 + i));
                FxManager.add(probes.getLast());
            }
            assertTrue(probes.getFirst().removed);
            assertFalse(probes.get(1).removed);
            for (int i = 0; i < 11; i++) FxManager.tick(mc);
            assertFalse(probes.get(1).removed);
            // The tick after its 11 ticks of life it is gone; the next one lives a tick longer.
            FxManager.tick(mc);
            assertTrue(probes.get(1).removed);
            assertFalse(probes.get(2).removed);
        } finally {
            FxManager.clear();
        }
        assertTrue(probes.stream().allMatch(p -> p.removed));
    }

    /** Starts one skill's effect with its target {@code dx} blocks east of the camera, ticks it, and says after which ticks the sound was hushed. */
    private static List<Boolean> silenced(int skill, double dx, int... ticks) {
        Minecraft mc = TestGame.session().minecraft;
        Vec3 c = FxManager.camera();
        List<Boolean> hushed = new ArrayList<>();
        TestGame.run(() -> {
            try {
                FxManager.start(new SpellFxPayload(skill, -1, c.x, c.y, c.z, c.x + dx, c.y, c.z, 0F, 1L, new int[0], 0));
                for (int tick = 1, i = 0; i < ticks.length; tick++) {
                    FxManager.tick(mc);
                    if (tick == ticks[i]) {
                        hushed.add(FxManager.silenced());
                        i++;
                    }
                }
            } finally {
                FxManager.clear();
                mc.level.particles.clear();
                mc.getSoundManager().log().clear();
            }
        });
        return hushed;
    }

    @Test
    void eachSkillHushesTheGameInItsWindowAndWithinItsDistance() {
        // The Shooting Star: after its impact (352) until its collapse (462), within 1600 blocks of its zone's rim (200).
        assertEquals(List.of(false, true, true, false), silenced(0, 1790, 352, 353, 461, 462));
        assertEquals(List.of(false), silenced(0, 1810, 353));
        // Gungnir: from its entry (290) until the boom is heard, here at its impact (322), within 2000 blocks.
        assertEquals(List.of(false, true, true, false), silenced(1, 0, 289, 290, 322, 323));
        assertEquals(List.of(false), silenced(1, 2010, 290));
        // Seven Stars: the six ticks before its finale (440), within 5600 blocks of a node.
        assertEquals(List.of(false, true, true, false), silenced(2, 0, 433, 434, 439, 440));
        assertEquals(List.of(false), silenced(2, 9000, 434));
    }

    @Test
    void aWorldPointProjectsThroughTheFramesCameraToTheSameSpotInUvAndOnTheGui() {
        // The camera at the player's eye looks along +Z with a 70 degree field of view, 854 by 480 (the gui 427 by 240).
        Vec3 c = FxManager.camera();
        assertArrayEquals(new float[] {0.5F, 0.5F}, FxManager.uv(c.add(0, 0, 10)), 1e-4F);
        float k = (float) (0.5 / Math.tan(Math.toRadians(35)) / 10);
        // A point left of the view's axis (east, -X, is to the right) and above it.
        float[] uv = FxManager.uv(c.add(1, 2, 10));
        assertArrayEquals(new float[] {0.5F - k * 480F / 854F, 0.5F + 2 * k}, uv, 1e-4F);
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor(427, 240);
        assertArrayEquals(new float[] {uv[0] * 427, (1 - uv[1]) * 240}, FxManager.project(c.add(1, 2, 10), gui), 1e-2F);
        // Behind the camera: the centre in uv, nothing on the gui.
        assertArrayEquals(new float[] {0.5F, 0.5F}, FxManager.uv(c.add(1, 2, -10)), 1e-4F);
        assertNull(FxManager.project(c.add(1, 2, -10), gui));
    }

    @Test
    void aNestedHudBeginScalesTheVirtualFrameOnce() {
        // A gui 355 high shows the 710-unit frame at scale 0.5, nested or not.
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor(427, 355);
        Overlay.begin(gui);
        Overlay.begin(gui);
        assertEquals(0.5F, gui.pose().m00(), 1e-6F);
        assertEquals(854, Overlay.width(gui));
        Overlay.end(gui);
        Overlay.end(gui);
    }
}
