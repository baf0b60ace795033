/*
 * Runs the started client through TestGame commands to check its start, the title-screen GPU path,
 * shader warm-up, effect-failure chat reports and disconnect. The startup check compares the
 * mixins named in the client mixin JSON with the mixins whose methods carry @MixinMerged in their
 * target classes, then looks for the skill keys in the game options. Before each test the cutscene
 * setting file and the cutscene flag are saved, and after each test they are put back. The game is
 * then disconnected and left on a new TitleScreen, because every test shares one running game. The
 * title() helper opens a TitleScreen and prints the screen after one tick.
 */
package dev.aek.shootingstardemo.client;

import static dev.aek.shootingstardemo.launch.TestGame.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.aek.shootingstardemo.client.cinematic.CutsceneDirector;
import dev.aek.shootingstardemo.client.fx.FxManager;
import dev.aek.shootingstardemo.client.magic.SkillKeys;
import dev.aek.shootingstardemo.client.magic.WhiteSpace;
import dev.aek.shootingstardemo.client.render.FxTextures;
import dev.aek.shootingstardemo.client.render.GpuCheck;
import dev.aek.shootingstardemo.client.render.GpuIncompatibleScreen;
import dev.aek.shootingstardemo.client.render.ShaderWarmup;
import dev.aek.shootingstardemo.client.render.ShaderWarmupScreen;
import dev.aek.shootingstardemo.launch.TestGame;
import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Session;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.Annotations;

/** The start: the client start, the title screen, effect failures and disconnect. */
class StartTest {
    /** The cutscene setting, where ./play keeps it. */
    private static final Path CONFIG = Path.of("run", "config", "shooting_star_demo.properties");
    /**
     * The settings file's bytes before the test, or null if it did not exist, in which case the
     * file is deleted on restore.
     */
    private byte[] config;
    /**
     * The cutscene flag before the test; the restore step compares against it.
     */
    private boolean cutscenes;

    @BeforeEach
    void keepTheCutsceneSetting() throws Exception {
        TestGame.session();
        // Taken before the test can change the file, so the exact bytes can be written back later.
        config = Files.exists(CONFIG) ? Files.readAllBytes(CONFIG) : null;
        cutscenes = CutsceneDirector.enabled();
    }

    @AfterEach
    void backToTheTitleScreen() throws Exception {
        Session s = TestGame.session();
        // The game is disconnected and sent to a fresh title screen whatever the test left open,
        // so the next test starts from the same place.
        TestGame.run("disconnect");
        TestGame.run(() -> s.minecraft.gui.setScreen(new TitleScreen()));
        // toggleOrSkip is used here to flip the setting, so it runs only when the flag differs;
        // calling it every time would invert the saved state.
        if (CutsceneDirector.enabled() != cutscenes) CutsceneDirector.toggleOrSkip();
        // The file is restored after the toggle, so the saved bytes overwrite anything the toggle
        // may have written.
        if (config == null) Files.deleteIfExists(CONFIG);
        else Files.write(CONFIG, config);
    }

    @Test
    void theClientStartAppliesEveryMixinRunsBothEntrypointsAndAddsTheKeys() throws Exception {
        Session s = TestGame.session();
        String log = TestGame.startLog;
        int main = log.indexOf("INFO shooting_star_demo - The Shooting Star demo is armed with 3 skills.");
        int client = log.indexOf("INFO shooting_star_demo - The Stellar Remote answers to its wielder.");
        // indexOf gives -1 when a line is missing, so this needs both lines present and the client
        // entrypoint's line after the main one.
        assertTrue(main >= 0 && client > main, log);

        JsonObject json;
        try (var in = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("shooting_star_demo.client.mixins.json"),
                StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(in).getAsJsonObject();
        }
        Set<String> listed = new TreeSet<>(), merged = new TreeSet<>();
        // Each entry in the "client" array is a simple name; the "package" value is prefixed to it
        // to make the class name.
        for (JsonElement name : json.getAsJsonArray("client")) listed.add(json.get("package").getAsString() + "." + name.getAsString());
        for (String mixin : listed) {
            ClassNode node = MixinService.getService().getBytecodeProvider().getClassNode(mixin);
            // The @Mixin annotation is read from the mixin's bytecode as an invisible annotation,
            // and its "value" gives the target classes.
            for (Type target : Annotations.<List<Type>>getValue(Annotations.getInvisible(node, Mixin.class), "value")) {
                // The target is loaded without initialising it, through the test's class loader,
                // so the methods checked are the ones the game actually runs.
                for (Method method : Class.forName(target.getClassName(), false, getClass().getClassLoader()).getDeclaredMethods()) {
                    if (method.isAnnotationPresent(MixinMerged.class)) merged.add(method.getAnnotation(MixinMerged.class).mixin());
                }
            }
        }
        // The two sets match only if every listed mixin merged at least one method into a target,
        // and no other mixin shows up in those targets.
        assertEquals(listed, merged);

        List<KeyMapping> keys = List.of(s.minecraft.options.keyMappings);
        assertTrue(keys.contains(SkillKeys.menu) && keys.contains(SkillKeys.cutscenes), keys.toString());
        for (SkillSet set : SkillSet.all()) {
            // Every skill of every set must have its own mapping in the options, next to the menu
            // and cutscene keys.
            for (Skill skill : set.skills) assertTrue(keys.contains(SkillKeys.of(skill)), skill.title());
        }
    }

    @Test
    void onMesaTheTitleScreenNamesTheRendererAndTheSoftwareProblemIgnoresEscapeAndExitStopsTheGameAForcedFailureIsListedAndAPassingGpuIsOfferedTheWarmupOnce() throws Exception {
        Session s = TestGame.session();
        String renderer = GpuCheck.result().renderer();
        // The test expects a software renderer; a hardware GPU would not reach the incompatible
        // screen this test checks.
        assertTrue(renderer.contains("llvmpipe"), renderer);
        assertPrinted(title(), "[screen] GpuIncompatibleScreen \"Graphics Not Supported\"",
                "  | • Software rendering (" + renderer + ")\n", "  | Renderer: " + renderer + ", OpenGL");
        // Escape does not close the incompatible screen; it is still the current screen
        // afterwards.
        assertTrue(TestGame.run("key escape", "screen").contains("[screen] GpuIncompatibleScreen"));

        TestGame.run("press Exit Game");
        assertFalse(s.running());
        // Running again, for the tests after this one.
        Field running = Minecraft.class.getDeclaredField("running");
        running.setAccessible(true);
        // The field is reset by reflection because Exit Game cleared it, and later tests in this
        // class use the same running game.
        running.setBoolean(s.minecraft, true);

        Field cached = GpuCheck.class.getDeclaredField("result");
        cached.setAccessible(true);
        // GpuCheck keeps its result in a static field; the real result is saved here so the
        // finally block can put it back.
        Object mesa = cached.get(null);
        try {
            // The check runs again, as at a start with -Dshooting_star_demo.gpucheck=fail.
            System.setProperty("shooting_star_demo.gpucheck", "fail");
            // With the cache cleared and the property set, the next title() computes the result
            // again and must list the forced failure.
            cached.set(null, null);
            assertTrue(title().contains("  | • Failure forced for testing\n"));

            // Escape before a frame, so that this warms nothing.
            cached.set(null, new GpuCheck.Result("Test GPU", "Test", "3.3", List.of()));
            TestGame.run(() -> s.minecraft.gui.setScreen(new TitleScreen()));
            assertInstanceOf(ShaderWarmupScreen.class, s.minecraft.gui.screen());
            assertTrue(TestGame.run("key escape", "screen").contains("[screen] TitleScreen"));
        } finally {
            System.clearProperty("shooting_star_demo.gpucheck");
            // Both the property and the cached result are restored even if an assertion fails, so
            // later tests see the real renderer again.
            cached.set(null, mesa);
        }
    }

    @Test
    void theWarmupCompilesEveryProgramOnMesaEscapeSkipsItAndLeavingOpensTheTitleScreen() {
        Session s = TestGame.session();
        // Two separate title screens, so each half can check that its own screen was opened and
        // built its buttons.
        TitleScreen skipped = new TitleScreen(), warmed = new TitleScreen();
        TestGame.run(() -> s.minecraft.gui.setScreen(new ShaderWarmupScreen(skipped)));
        TestGame.run("key escape");
        // Skipping with escape leaves the warm-up marked as not done, which is why the second half
        // can run it again.
        assertFalse(ShaderWarmup.done());
        // The title screen opened (it built its buttons) and on Mesa passed on to the GPU warning.
        assertFalse(skipped.children().isEmpty());
        assertInstanceOf(GpuIncompatibleScreen.class, s.minecraft.gui.screen());

        TestGame.run(() -> s.minecraft.gui.setScreen(new ShaderWarmupScreen(warmed)));
        // Output is collected across every tick, because the summary line may be printed on any
        // tick of the warm-up.
        StringBuilder out = new StringBuilder(TestGame.run("tick", "screen"));
        assertTrue(out.toString().contains("[screen] ShaderWarmupScreen \"Compiling Shaders\""), out.toString());
        // Ticks until the warm-up screen goes away, capped at 200 ticks so a stuck warm-up fails
        // the test instead of hanging it.
        for (int i = 0; i < 200 && s.minecraft.gui.screen() instanceof ShaderWarmupScreen; i++) out.append(TestGame.run("tick"));
        // (?s) lets . match across lines; a line such as "Warmed 12 spell shaders in 340 ms (290
        // ms compiling)" matches.
        assertTrue(out.toString().matches("(?s).*Warmed \\d+ spell shaders in \\d+ ms \\(\\d+ ms compiling\\)\n.*"), out.toString());
        assertFalse(warmed.children().isEmpty());
        assertInstanceOf(GpuIncompatibleScreen.class, s.minecraft.gui.screen());
    }

    @Test
    void anEffectFailureIsReportedInChatOnTheNextTickOnceAFailureWaitsForAPlayerAndARepeatIsDropped() {
        Session s = TestGame.world();
        String failed = TestGame.run(() -> FxTextures.request("start_test/missing.png"));
        // The failed request prints nothing to chat during the call itself; the report is held
        // until the next tick.
        assertFalse(failed.contains("[chat]"), failed);
        String next = TestGame.run("tick");
        assertTrue(next.contains("[chat] Some spell effects could not run on " + GpuCheck.result().renderer()
                + ": texture start_test/missing.png\n"), next);
        // A second tick prints nothing, so the failure is reported once.
        assertFalse(TestGame.run("tick").contains("[chat]"));

        TestGame.run("disconnect");
        TestGame.run(() -> EffectProblems.report("start_test effect", "first"));
        // After disconnect there is no player, so the new report stays queued through a tick
        // instead of being printed.
        assertFalse(TestGame.run("tick").contains("[chat]"));
        String joined = TestGame.run(() -> {
            s.joinWorld();
            s.tick();
        });
        // Joining and ticking run together, and the queued report appears once a player exists.
        assertTrue(joined.contains(": start_test effect\n"), joined);
        TestGame.run(() -> EffectProblems.report("start_test effect", "second"));
        // The same effect name with a different detail is dropped, even across two ticks.
        assertFalse(TestGame.run("tick 2").contains("[chat]"));
    }

    @Test
    void disconnectClearsTheEffectsTheCutscenesAndWhiteSpace() {
        // Cutscenes are switched on so the cast below starts one; the AfterEach switches them back
        // if they were off.
        if (!CutsceneDirector.enabled()) CutsceneDirector.toggleOrSkip();
        TestGame.run("disconnect");
        Session s = TestGame.world();
        // Gives the remote, casts it, lets the effects and cutscene start, then opens White Space
        // with h.
        TestGame.run("give stellar_remote", "use", "tick 5", "key h", "tick 2");
        assertTrue(FxManager.active() && CutsceneDirector.active());
        assertFalse(WhiteSpace.state().equals("CLOSED"));

        // DISCONNECT alone, before a tick could clear them.
        assertTrue(TestGame.run(s::disconnect).contains("[world] disconnected"));
        assertFalse(FxManager.active() || CutsceneDirector.active());
        assertEquals("CLOSED", WhiteSpace.state());
        // Disconnect also leaves the session without a server.
        assertNull(s.server);
    }

    /** Opens the title screen, as the game does at the start, and prints the screen after a frame. */
    private static String title() {
        Session s = TestGame.session();
        TestGame.run(() -> s.minecraft.gui.setScreen(new TitleScreen()));
        // The tick lets the title screen draw a frame before it is printed, which is what sends it
        // on to any GPU warning.
        return TestGame.run("tick", "screen");
    }
}
