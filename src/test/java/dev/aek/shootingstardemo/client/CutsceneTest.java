package dev.aek.shootingstardemo.client;

import static dev.aek.shootingstardemo.launch.TestGame.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.aek.shootingstardemo.client.cinematic.CameraPose;
import dev.aek.shootingstardemo.client.cinematic.Cutscene;
import dev.aek.shootingstardemo.client.cinematic.CutsceneDirector;
import dev.aek.shootingstardemo.client.cinematic.Shot;
import dev.aek.shootingstardemo.client.cinematic.Subject;
import dev.aek.shootingstardemo.launch.TestGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Cutscenes from typed input, then the director's shots, blends, skip and fades. */
class CutsceneTest {
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("shooting_star_demo.properties");

    @Test
    void anOwnCastFilmsJSkipsItThenTogglesCutscenesAndTheSettingIsSavedAndReadBack() throws IOException {
        byte[] config = Files.exists(CONFIG) ? Files.readAllBytes(CONFIG) : null;
        TestGame.run("disconnect");
        TestGame.world();
        try {
            String out = TestGame.run("give stellar_remote", "key k", "use", "tick 20", "screen", "status");
            // The film HUD instead of the game's: the selection's overlay and the warning are hidden.
            assertTrue(out.contains("  | UPLINK // SS-01 > THE SHOOTING STAR\n"), out);
            assertFalse(out.contains("  | ✦ SS-01 · Railgun") || out.contains("STRIKE INBOUND"), out);
            assertTrue(out.contains("detached") && !out.contains("fov 70.0"), out);
            out = TestGame.run("key j", "tick 15", "screen", "status");
            assertFalse(out.contains("Spell cutscenes"), out);
            assertPrinted(out, "  | ORBITAL STRIKE INBOUND\n", " yaw 0.0 pitch 0.0 fov 70.0\n");
            assertTrue(TestGame.run("key j").contains("[overlay] Spell cutscenes: OFF"));
            assertTrue(Files.readString(CONFIG).contains("cutscenes=false"));
            // The next start reads what the file says.
            Files.writeString(CONFIG, "cutscenes=true\n");
            CutsceneDirector.load();
            assertTrue(CutsceneDirector.enabled());
        } finally {
            TestGame.run("disconnect");
            if (!CutsceneDirector.enabled()) CutsceneDirector.toggleOrSkip();
            if (config == null) Files.delete(CONFIG);
            else Files.write(CONFIG, config);
        }
    }

    /** A subject standing still at the origin, looking along +Z. */
    private static final Subject STILL = new Subject() {
        @Override
        public Vec3 feet(float partial) {
            return Vec3.ZERO;
        }

        @Override
        public Vec3 target() {
            return new Vec3(0, 0, 10);
        }

        @Override
        public Vec3 forward() {
            return new Vec3(0, 0, 1);
        }
    };

    private static Shot still(int start, int end, int blendIn, double x, float fov) {
        return Shot.sweep(start, end, blendIn, (subject, partial, progress) -> new CameraPose(new Vec3(x, 0, 0), new Vec3(x, 0, 10), fov, 0F));
    }

    /** The director's camera after the cutscene has run {@code ticks} more ticks, against a vanilla camera at x = -10. */
    private static CameraPose after(int ticks) {
        for (int i = 0; i < ticks; i++) CutsceneDirector.tick();
        return CutsceneDirector.apply(new Vec3(-10, 0, 0), 0F, 0F, 0F);
    }

    @Test
    void theDirectorFadesInHoldsEachShotBlendsTheNextAndFadesOutOrWhenSkipped() {
        TestGame.run("disconnect");
        try {
            // Shot one at x = 0 (fov 40), shot two at x = 10 (fov 80) blended in over 4 ticks; 0.3 s in, 0.7 s out.
            Cutscene film = new Cutscene(STILL, "tier", "title", 0xFFFFFF, 0, List.of(still(0, 20, 0, 0, 40F), still(20, 40, 4, 10, 80F)));
            CutsceneDirector.play(film);
            // Half way through the fade-in: half way from the game's camera.
            assertEquals(-5, after(3).position().x, 1e-6);
            assertEquals(0.5F, CutsceneDirector.weight(STILL), 1e-6F);
            CameraPose pose = after(7);
            assertEquals(0, pose.position().x, 1e-6);
            assertEquals(40F, CutsceneDirector.fov(70F), 1e-6F);
            assertTrue(CutsceneDirector.hideHud());
            // Two of the four blend ticks into shot two: half way.
            assertEquals(5, after(12).position().x, 1e-6);
            assertEquals(10, after(4).position().x, 1e-6);
            // Half way through the fade-out after the last shot's end.
            assertEquals(0, after(21).position().x, 1e-6);
            assertEquals(0.5F, CutsceneDirector.weight(STILL), 1e-6F);
            assertNull(after(8));

            CutsceneDirector.play(new Cutscene(STILL, "tier", "title", 0xFFFFFF, 0, List.of(still(0, 40, 0, 0, 40F))));
            after(10);
            assertNull(CutsceneDirector.toggleOrSkip());
            // A skip fades out over 8 ticks; its subject is no longer filmed.
            assertEquals(-5, after(4).position().x, 1e-6);
            assertEquals(0F, CutsceneDirector.weight(STILL));
            assertNull(after(4));
        } finally {
            CutsceneDirector.clear();
        }
    }
}
