/*
 * Draws a frame's screen effects after Minecraft has drawn the world. render() copies the main
 * colour and depth into a snapshot, runs each PostPass through two ping-pong targets at a
 * budgeted, often lower, resolution, optionally builds a bloom pyramid, and draws a composite
 * program back into Minecraft's main colour texture. Programs are compiled by name on first use
 * and cached, and failed names are skipped until clearPrograms(). The freeze, slow-motion step and
 * rewind tape keep extra targets alive across frames. A GPU timer, sampled on every eighth frame
 * that has passes, scales the pixel budget. render() and warm() capture the GL state first and
 * restore it in a finally block.
 */
package dev.aek.shootingstardemo.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.backend.opengl.GlTexture;

import dev.aek.shootingstardemo.ShootingStarDemo;
import dev.aek.shootingstardemo.client.EffectProblems;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

/**
 * Runs the screen-space effect passes over Minecraft's main target: it
 * snapshots the main colour and depth, chains the passes through ping-pong
 * targets, builds the bloom pyramid and composites the result back into the
 * main target.
 *
 * <p>Every piece of GL state the pass touches is captured and restored.
 */
public final class PostFxRenderer {

    /** Compiled effect programs, by name. */
    private final Map<String, ShaderProgram> programs = new HashMap<>();
    /** Effects whose compile failed, so that one never gets tried again. */
    private final Set<String> broken = new HashSet<>();
    // Levels of the bloom pyramid, each half the size of the one before.
    private static final int BLOOM_LEVELS = 5;
    // The effects render at a reduced size so that about this many pixels
    // are shaded, scaled by the dynamic budget.
    private static final double PIXEL_BUDGET = 2_300_000;
    /**
     * Ping-pong pair at effect resolution: each pass reads the texture the previous pass wrote and
     * writes the other one.
     */
    private final int[] framebuffers = new int[2];
    private final int[] textures = new int[2];
    private final int[] bloomDownFbo = new int[BLOOM_LEVELS];
    private final int[] bloomDownTex = new int[BLOOM_LEVELS];
    private final int[] bloomUpFbo = new int[BLOOM_LEVELS];
    private final int[] bloomUpTex = new int[BLOOM_LEVELS];
    /**
     * Width and height of each bloom level, filled by allocate() and read by bloom() for viewports
     * and texel sizes.
     */
    private final int[][] bloomSize = new int[BLOOM_LEVELS][2];
    /**
     * Reused for every matrix upload, so no buffer is allocated per uniform.
     */
    private final FloatBuffer matrixBuffer = BufferUtils.createFloatBuffer(16);
    /**
     * One binder is shared by all passes; bind() points it at the active program and resets its
     * texture unit counter.
     */
    private final Binder binder = new Binder();
    // The screen-rewind tape: a ring of recent finished frames at quarter
    // resolution.
    private static final int TAPE_FRAMES = 64;
    /**
     * 33 ms between recorded frames is about 30 per second, so the 64 slots hold roughly 2.1
     * seconds.
     */
    private static final long TAPE_STEP_NS = 33_000_000;
    /**
     * Ring slots; tapeHead is the next slot to overwrite, so the newest frame sits just before it.
     */
    private final int[] tapeTex = new int[TAPE_FRAMES];
    /**
     * System.nanoTime() at which each slot was recorded, used by tapeFrame() to pick a frame by
     * age.
     */
    private final long[] tapeAt = new long[TAPE_FRAMES];
    private int tapeFbo;
    private int tapeW;
    private int tapeH;
    private int tapeHead;
    /**
     * Number of valid slots, growing to TAPE_FRAMES and then staying there as the ring overwrites.
     */
    private int tapeCount;
    /**
     * Time of the last recorded frame, so recording is throttled to TAPE_STEP_NS.
     */
    private long tapeLast;
    /**
     * Frames rendered in a row with the tape off; past 600 the tape's textures are released.
     */
    private int tapeIdle;
    /**
     * A framebuffer of this class that wraps Minecraft's own colour and depth textures, rebuilt
     * each frame in ensureTargets().
     */
    private int mainFramebuffer;
    /**
     * Full-resolution copy of the scene, colour in snapshotColor and depth in snapshotDepth, that
     * the passes sample.
     */
    private int snapshotFramebuffer;
    private int snapshotColor;
    private int snapshotDepth;
    private int depthSampler; // plain nearest sampler for reading the depth buffer
    private int vao;
    /**
     * Full size of the main target that the current allocation was made for.
     */
    private int width;
    private int height;
    /**
     * Effect resolution, equal to the full size or reduced by the pixel budget.
     */
    private int fxWidth;
    private int fxHeight;
    private int sceneLowFbo; // the scene at effect resolution
    private int sceneLowTex;
    /**
     * Internal format of Minecraft's depth texture at the last allocation; a change forces
     * reallocation.
     */
    private int depthFormat;
    private int holdFbo; // the frame a freeze holds, for the afterimage
    private int holdTex;
    /**
     * True once a freeze has copied a frame into holdTex; reset by allocate() and once the freeze
     * and afterimage end.
     */
    private boolean holding;
    /** Time passed to the shaders as GTime. */
    private float gameTime;
    /** One-shot: the first frame logs the depth diagnostics. */
    private boolean diagnosed;
    // Tiny targets used to warm up programs before their first real use.
    private int warmVao;
    private final int[] warmFbo = new int[2];
    private final int[] warmTex = new int[2];
    /** Share of the pixel budget currently granted, chosen from measured GPU time. */
    private double dynamic = 1.0;
    /**
     * Last budget step that was logged, so only changes are written to the log.
     */
    private double lastStep = 1.0;
    /**
     * Milliseconds of the last timed sample; pace() consumes it and sets it back to 0.
     */
    private double gpuMs;
    private long gpuStart;
    /**
     * Counts frames that had passes; every eighth one is timed.
     */
    private int gpuFrame;
    /**
     * Counts consumed samples, so every sixth one is logged.
     */
    private int gpuSamples;
    /**
     * Set by beginTimer() when this frame is being timed, read by endTimer().
     */
    private boolean timing;
    /** The slow-motion step's frozen frame, and when it was taken. */
    private int stepFbo;
    private int stepTex;
    /**
     * True while stepTex holds a frame banked at the current size; allocate() clears it.
     */
    private boolean stepHeld;
    private long stepAt;

    /** Runs the effect passes and the composite for one frame. */
    public void render(List<PostPass> passes, ScreenFx screen,
                       Matrix4f projection, Matrix4f view, float effectTime) {
        // Only GL-backed main textures are handled; any other backend makes the whole method a
        // no-op.
        Minecraft minecraft = Minecraft.getInstance();
        RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        if (!(main.getColorTexture() instanceof GlTexture colorTexture)
                || !(main.getDepthTexture() instanceof GlTexture depthTexture)) {
            return;
        }
        // Fails fast when called off the render thread, before any GL state is touched.
        RenderSystem.assertOnRenderThread();
        gameTime = effectTime;
        // Everything below runs between capture and restore, including the early returns, which
        // leave through the finally block.
        GlState state = GlState.capture();
        try {
            // One timestamp serves the step timing, the tape throttle and the tape slot time.
            long now = System.nanoTime();
            // The slow-motion step: until the step period has passed, the
            // banked frame is drawn again instead of rendering a new one. A
            // resize invalidates the held frame.
            boolean stepping = screen.stepFps > 0.5F && stepHeld
                    && width == main.width && height == main.height;
            if (stepping) {
                // Step length in nanoseconds; at stepFps 12 it is 1e9 / 12, about 83,333,333 ns.
                long period = (long) (1_000_000_000D / screen.stepFps);
                if (now - stepAt < period) {
                    // The main texture is attached again because this early path skips
                    // ensureTargets(), which normally keeps the wrapper up to date.
                    GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, mainFramebuffer);
                    GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                            GL11.GL_TEXTURE_2D, colorTexture.glId(), 0);
                    GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, stepFbo);
                    GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                            GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
                    return;
                }
            }
            // The budget is only adjusted while slow motion is off; during a step the last budget
            // is kept.
            if (screen.stepFps <= 0.5F) {
                pace(!passes.isEmpty());
            }
            // Rounds the budget share up to sixteenths so the effect size changes in steps;
            // dynamic 0.7 gives ceil(11.2) / 16 = 0.75.
            double scale = Math.ceil(dynamic * 16) / 16;
            if (scale != lastStep) {
                lastStep = scale;
                ShootingStarDemo.LOGGER.info("Spell FX budget {}%", Math.round(scale * 100));
            }
            double budget = PIXEL_BUDGET * scale;
            // Square root of the share of budget pixels to screen pixels gives a per-axis factor.
            // At 2560x1440 with scale 0.75 the budget is 1,725,000 of 3,686,400 pixels, a ratio of
            // about 0.468 and a factor of about 0.684, capped at 1.
            double fraction = Math.min(1, Math.sqrt(budget / Math.max(1, (double) main.width * main.height)));
            // For the example above this gives 1751 by 985; the floor of 2 keeps the bloom halving
            // and texel sizes meaningful on tiny windows.
            int fxWidth = Math.max(2, (int) (main.width * fraction));
            int fxHeight = Math.max(2, (int) (main.height * fraction));
            // Must run before snapshot(), since it creates and resizes the targets that the
            // snapshot and passes write into, and it updates the fields width, height, fxWidth and
            // fxHeight.
            ensureTargets(main.width, main.height, fxWidth, fxHeight, colorTexture.glId(), depthTexture.glId());
            // Below full resolution the composite blends in the scene at
            // effect resolution as well.
            boolean upscaled = fxWidth != width || fxHeight != height;
            // The snapshot is taken before any pass runs, so every pass and the composite see the
            // untouched scene.
            snapshot(depthTexture.glId());
            if (!diagnosed) {
                diagnosed = true;
                // Needs the snapshot just taken, because it compares the snapshot depth with the
                // main depth.
                diagnose(colorTexture.glId(), depthTexture.glId());
            }
            // Started after the snapshot, so a timed sample covers the passes, bloom and composite
            // but not the copies.
            beginTimer(!passes.isEmpty());

            // The passes render at effect resolution; the composite later switches the viewport
            // back to full size.
            GL11.glViewport(0, 0, fxWidth, fxHeight);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glColorMask(true, true, true, true);
            // Units 0 to 5 are the fixed inputs; they sample with the
            // textures' own parameters.
            for (int unit = 0; unit < 6; unit++) {
                GL33.glBindSampler(unit, 0);
            }
            // This vertex array has no attributes, so each three-vertex draw takes its positions
            // from the vertex shader alone.
            GL30.glBindVertexArray(this.vao);
            Matrix4f inverseProjectionMat = new Matrix4f(projection).invert();
            Matrix4f invViewMat = new Matrix4f(view).invert();
            // Projection times view, the world-to-clip matrix, while the two inverses let shaders
            // rebuild view and world positions from depth.
            Matrix4f viewProj = new Matrix4f(projection).mul(view);

            // The first pass reads the full-resolution snapshot and writes at effect resolution;
            // later passes read the ping-pong textures.
            int current = snapshotColor;
            int targetIndex = 0;
            // While a freeze holds a frame, the held frame replaces the
            // passes entirely.
            boolean overdrive = screen.freeze > 0.5F && holding;
            if (overdrive) {
                current = holdTex;
                passes = List.of();
            }
            // A pass whose program failed to compile is skipped, leaving current and targetIndex
            // unchanged, so the chain continues from the previous output.
            for (PostPass pass : passes) {
                ShaderProgram program = program(pass.program());
                if (program == null) {
                    continue;
                }
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffers[targetIndex]);
                bind(program, current, inverseProjectionMat, invViewMat, viewProj);
                // The pass's own setup binds its extra uniforms and textures after the common
                // ones, so it can override them.
                pass.setup().accept(this.binder);
                GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
                current = textures[targetIndex];
                // Flips between targets 0 and 1; after the loop the last written target is
                // framebuffers[targetIndex ^ 1].
                targetIndex ^= 1;
            }
            // The first frame of a freeze is copied into the hold target; the
            // hold is released once the freeze and its afterimage are over.
            if (screen.freeze > 0.5F && !holding) {
                // When no pass ran, current is still the snapshot, which is full resolution, so
                // the blit source rectangle differs.
                boolean fromScene = current == snapshotColor;
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER,
                        fromScene ? snapshotFramebuffer : framebuffers[targetIndex ^ 1]);
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.holdFbo);
                // Either way the result is scaled into the hold target at effect resolution with
                // linear filtering.
                GL30.glBlitFramebuffer(0, 0, fromScene ? width : fxWidth,
                        fromScene ? height : fxHeight, 0, 0, fxWidth, fxHeight,
                        GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR);
                holding = true;
            } else if (screen.freeze <= 0.5F && screen.afterimage <= 0.001F) {
                holding = false;
            }

            // Bloom is skipped below a strength of 0.001 and during overdrive; 0 then signals no
            // bloom to the composite.
            int bloomTexture = screen.bloom > 0.001F && !overdrive
                    ? bloom(current, screen, inverseProjectionMat, invViewMat, viewProj) : 0;
            if (upscaled) {
                // A copy of the scene at effect resolution for the composite.
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, this.snapshotFramebuffer);
                // The full-resolution snapshot is scaled down with linear filtering into
                // sceneLowTex.
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.sceneLowFbo);
                GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, fxWidth, fxHeight,
                        GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR);
            }

            // The composite draws at full resolution into Minecraft's main colour texture, reading
            // the effect output through linear filtering.
            ShaderProgram composite = program("composite");
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, mainFramebuffer);
            GL11.glViewport(0, 0, width, height);
            if (composite != null) {
                // bind() sets OutSize to the effect size; the later f2 call here overrides it with
                // the full size, so the order matters.
                bind(composite, current, inverseProjectionMat, invViewMat, viewProj);
                bindAux(bloomTexture);
                bindUnit(1, this.snapshotColor, "SceneSampler");
                bindUnit(3, this.sceneLowTex, "SceneLowSampler");
                // The coarsest down level is the exposure input when bloom ran; otherwise unit 4
                // gets texture 0.
                bindUnit(4, bloomTexture != 0 ? this.bloomDownTex[BLOOM_LEVELS - 1] : 0,
                        "ExposureSampler");
                bindUnit(5, this.holdTex, "HoldSampler");
                this.binder.f1("AutoExposure", bloomTexture != 0 ? 1F : 0F);
                this.binder.f1("Upscaled",
                        upscaled && !overdrive ? 1F - Math.min(1F, screen.synthetic) : 0F);
                // The afterimage reads the hold frame only while one is held
                // and not shown outright.
                this.binder.f4("Grade", screen.contrast, screen.grain,
                        this.holding && !overdrive ? screen.afterimage : 0F, screen.keepHot);
                this.binder.f2("OutSize", width, height);
                this.binder.f1("Bloom", bloomTexture != 0 ? screen.bloom : 0F);
                this.binder.f4("Impact", screen.impact, screen.impactMode, screen.impactX, screen.impactY);
                this.binder.f1("Shake", screen.shake);
                this.binder.f1("Aberration", screen.aberration);
                this.binder.f1("Desaturate", screen.desaturate);
                this.binder.f1("ZoomBlur", screen.zoomBlur);
                this.binder.f4("Flash", screen.flashR, screen.flashG, screen.flashB, screen.flash);
                this.binder.f4("Vignette", screen.vignetteR, screen.vignetteG, screen.vignetteB, screen.vignette);
                GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
            } else if (current != this.snapshotColor) {
                // Without a composite program, the last pass (or, in overdrive, the held frame)
                // is copied back as it is.
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, overdrive ? this.holdFbo : framebuffers[targetIndex ^ 1]);
                GL30.glBlitFramebuffer(0, 0, fxWidth, fxHeight, 0, 0, width, height,
                        GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR);
            }
            // Ends a timed sample before the tape and step copies, so those are not counted.
            endTimer(!passes.isEmpty());
            // The tape runs after the composite, so it records or overwrites the finished frame.
            tape(screen, now, inverseProjectionMat, invViewMat, viewProj);
            // Bank (or stop banking) the finished frame for the next slow step.
            if (screen.stepFps > 0.5F) {
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainFramebuffer);
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, stepFbo);
                // The full-size frame is banked, which the early branch at the top then redraws
                // until the step period passes.
                GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                        GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
                stepHeld = true;
                stepAt = now;
            } else {
                stepHeld = false;
            }
        } catch (RuntimeException exception) {
            // Failures such as an incomplete framebuffer from check() are logged and reported, and
            // the next frame tries again.
            ShootingStarDemo.LOGGER.error("The Shooting Star post-processing failed", exception);
            EffectProblems.report("the effects renderer", String.valueOf(exception));
        } finally {
            // Restores the captured state even after an early return or a caught failure.
            state.restore();
        }
    }

    // ---- the screen-rewind tape --------------------------------------------

    /** Banks the finished frame, or replays it when the rewind is held. */
    private void tape(ScreenFx screen, long now, Matrix4f inverseProjectionMat, Matrix4f invViewMat, Matrix4f viewProj) {
        if (screen.tape < 0.5F) {
            // While the tape is off, its targets are freed after 600 idle frames.
            if (this.tapeFbo != 0 && ++this.tapeIdle > 600) {
                releaseTape();
            }
            return;
        }
        this.tapeIdle = 0;
        // Quarter resolution per axis, at least 2 pixels; a 1920x1080 window records 480x270
        // frames.
        int w = Math.max(2, this.width / 4);
        int h = Math.max(2, this.height / 4);
        // Any size change throws away the whole tape and starts an empty ring, since old frames no
        // longer match.
        if (this.tapeFbo == 0 || this.tapeW != w || this.tapeH != h) {
            releaseTape();
            this.tapeFbo = GL30.glGenFramebuffers();
            for (int i = 0; i < TAPE_FRAMES; i++) {
                this.tapeTex[i] = GL11.glGenTextures();
                colorTexture(this.tapeTex[i], w, h);
            }
            this.tapeW = w;
            this.tapeH = h;
            this.tapeHead = 0;
            this.tapeCount = 0;
        }
        // A non-negative rewind value is a request to show a frame that many seconds back; a
        // negative value means record.
        if (screen.rewind >= 0.0F && this.tapeCount > 0) {
            ShaderProgram program = program("ton_rewind");
            if (program != null) {
                // With 64 slots 33 ms apart, asking further back than about 2.1 seconds gives the
                // oldest held frame.
                int frame = tapeFrame(screen.rewind);
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.mainFramebuffer);
                GL11.glViewport(0, 0, this.width, this.height);
                bind(program, this.tapeTex[frame], inverseProjectionMat, invViewMat, viewProj);
                // Packs time, tear strength and rewind amount into one vec4 for the rewind
                // program.
                this.binder.f4("R0", this.gameTime, screen.rewindTear, screen.rewind, 0.0F);
                this.binder.f2("OutSize", this.width, this.height);
                GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
            }
            // Returning here also stops recording, so the tape keeps the moments before the rewind
            // began.
            return; // nothing is recorded while rewinding
        }
        // Frames rendered less than 33 ms after the last recorded one are not recorded.
        if (now - this.tapeLast < TAPE_STEP_NS) {
            return;
        }
        this.tapeLast = now;
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, this.mainFramebuffer);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.tapeFbo);
        // The single tape framebuffer is re-pointed at the head slot's texture before each copy.
        GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                this.tapeTex[this.tapeHead], 0);
        // Scaled down from the full-size main target to quarter resolution with linear filtering.
        GL30.glBlitFramebuffer(0, 0, this.width, this.height, 0, 0, this.tapeW, this.tapeH,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR);
        this.tapeAt[this.tapeHead] = now;
        // Advances and wraps the head; after 64 recordings the oldest slot is overwritten.
        this.tapeHead = (this.tapeHead + 1) % TAPE_FRAMES;
        this.tapeCount = Math.min(this.tapeCount + 1, TAPE_FRAMES);
    }

    /**
     * The tape slot taken {@code secondsAgo} before the newest one, or the
     * oldest slot still held when the tape does not reach that far back.
     */
    private int tapeFrame(float secondsAgo) {
        // The slot just before the head; the added TAPE_FRAMES keeps the modulo positive when the
        // head is 0.
        int newest = (this.tapeHead - 1 + TAPE_FRAMES) % TAPE_FRAMES;
        // Target time in nanoseconds; for 0.5 seconds it is 500,000,000 ns before the newest
        // frame.
        long target = this.tapeAt[newest] - (long) (secondsAgo * 1_000_000_000D);
        int best = newest;
        // Walks from newest to oldest and keeps the oldest slot not older than the target. With
        // frames 33 ms apart and 0.5 s asked, slot 15 back at 495 ms is kept and the walk stops at
        // slot 16, at 528 ms.
        for (int i = 0; i < this.tapeCount; i++) {
            int tap = (newest - i + TAPE_FRAMES) % TAPE_FRAMES;
            if (this.tapeAt[tap] < target) {
                break;
            }
            best = tap;
        }
        return best;
    }

    /** Frees the tape's targets; it is refilled from scratch when used again. */
    private void releaseTape() {
        // Guarded so a second call, or a call before the tape exists, deletes nothing.
        if (this.tapeFbo != 0) {
            GL30.glDeleteFramebuffers(this.tapeFbo);
            for (int i = 0; i < TAPE_FRAMES; i++) {
                GL11.glDeleteTextures(this.tapeTex[i]);
                this.tapeTex[i] = 0;
            }
            this.tapeFbo = 0;
            this.tapeCount = 0;
        }
    }

    /**
     * Chooses the share of the pixel budget from the last measured GPU time,
     * aiming at 16 ms. Quiet frames let the budget grow back.
     */
    private void pace(boolean busy) {
        // Frames without passes grow the share by 5% each, up to the full budget.
        if (!busy) {
            dynamic = Math.min(1, dynamic * 1.05);
            return;
        }
        // A share is only recomputed when a timed sample is waiting; other frames keep it.
        if (gpuMs > 0) {
            // Drops apply at once, recoveries a third of the way per sample.
            double want = Mth.clamp(dynamic * 16 / gpuMs, 0.25, 1);
            // A drop is taken at once, so 20 ms moves 1.0 straight to 0.8. A later 10 ms sample at
            // 0.8 asks for 1.0, and the share rises only to 0.8 + 0.2 * 0.33, about 0.866.
            dynamic = Mth.clamp(want < dynamic ? want : dynamic + (want - dynamic) * 0.33, 0.25, 1);
            if (++gpuSamples % 6 == 0) {
                ShootingStarDemo.LOGGER.info("Spell FX gpu {} ms at {}% budget",
                        Math.round(gpuMs * 10) / 10.0, Math.round(dynamic * 100));
            }
            // Clears the sample so the same measurement is not applied twice.
            gpuMs = 0;
        }
    }

    /** Samples GPU time on every eighth frame that renders effects. */
    private void beginTimer(boolean busy) {
        // The counter only advances on frames with passes, because of the short-circuit, so idle
        // frames do not count toward the eighth.
        timing = busy && ++gpuFrame % 8 == 0;
        if (timing) {
            // Let the previous work retire now, then measure only this
            // effect pass set with the following finish.
            GL11.glFinish();
            gpuStart = System.nanoTime();
        }
    }

    /** Finishes a sampled effect measurement; later Minecraft work is excluded. */
    private void endTimer(boolean busy) {
        if (timing) {
            GL11.glFinish();
            // Wall-clock time between the two finishes, in milliseconds, stands for the GPU time
            // of the timed work.
            gpuMs = (System.nanoTime() - gpuStart) / 1_000_000D;
            timing = false;
        }
    }

    /**
     * Builds the bloom pyramid and returns its finest level (0 when a program
     * is missing). {@code bloom_down} halves the image level by level, with a
     * prefilter on the first level; {@code bloom_up} climbs back from the
     * coarsest level, combining each with the matching down level.
     */
    private int bloom(int source, ScreenFx screen, Matrix4f inverseProjectionMat, Matrix4f invViewMat, Matrix4f viewProj) {
        // Both programs must exist; with either missing, the whole pyramid is skipped rather than
        // half-built.
        ShaderProgram down = program("bloom_down");
        ShaderProgram up = program("bloom_up");
        if (down == null || up == null) {
            return 0;
        }
        int input = source;
        int sourceWidth = this.fxWidth;
        int sourceHeight = this.fxHeight;
        // Each down level reads the previous output at twice its size; level 0 reads the
        // effect-resolution image itself.
        for (int level = 0; level < BLOOM_LEVELS; level++) {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.bloomDownFbo[level]);
            GL11.glViewport(0, 0, this.bloomSize[level][0], this.bloomSize[level][1]);
            bind(down, input, inverseProjectionMat, invViewMat, viewProj);
            bindAux(this.snapshotColor);
            // Texel size of the input being read, not of the level being written, so filter taps
            // step over source pixels.
            this.binder.f2("TexelSize", 1F / sourceWidth, 1F / sourceHeight);
            this.binder.f1("Prefilter", level == 0 ? 1F : 0F);
            this.binder.f1("Synthetic", screen.synthetic);
            // Tells the shader whether its source is effect output rather than the plain scene.
            this.binder.f1("MaskAlpha", source != this.snapshotColor ? 1F : 0F);
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
            input = this.bloomDownTex[level];
            sourceWidth = this.bloomSize[level][0];
            sourceHeight = this.bloomSize[level][1];
        }
        // Climbs from the second-coarsest level to level 0, starting from the coarsest down
        // texture left in input by the first loop.
        for (int level = BLOOM_LEVELS - 2; level >= 0; level--) {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.bloomUpFbo[level]);
            GL11.glViewport(0, 0, this.bloomSize[level][0], this.bloomSize[level][1]);
            bind(up, input, inverseProjectionMat, invViewMat, viewProj);
            bindAux(this.bloomDownTex[level]);
            this.binder.f2("TexelSize", 1F / sourceWidth, 1F / sourceHeight);
            this.binder.f1("Radius", Math.max(1F, screen.bloomRadius));
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
            input = this.bloomUpTex[level];
            sourceWidth = this.bloomSize[level][0];
            sourceHeight = this.bloomSize[level][1];
        }
        // The finest up level, at half the effect resolution.
        return input;
    }

    /**
     * Binds a texture to a fixed unit and points the named sampler uniform of the binder's current
     * program at it, so it must follow bind() for that program.
     */
    private void bindUnit(int offset, int texture, String uniform) {
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + offset);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        // Unit 0 is left active, which the other binding code expects.
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int location = this.binder.program.location(uniform);
        if (location >= 0) {
            GL20.glUniform1i(location, offset);
        }
    }

    /** Puts {@code texture} on the AuxSampler of the bound program. */
    private void bindAux(int texture) {
        bindUnit(2, texture, "AuxSampler");
    }

    /**
     * Logs, once, the depth at one pixel of the main target and of the
     * snapshot, the depth format and the snapshot colour there, and reports a
     * depth copy that does not match.
     */
    private void diagnose(int mainColor, int mainDepth) {
        // A four-float buffer holds either one depth value or one RGBA colour.
        FloatBuffer pixel = BufferUtils.createFloatBuffer(4);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainFramebuffer);
        // Samples the pixel at half width and one third height of the main depth.
        GL11.glReadPixels(width / 2, height / 3, 1, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, pixel);
        float mainD = pixel.get(0);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, snapshotFramebuffer);
        pixel.clear();
        // The same pixel from the snapshot's depth, which should match the main depth within
        // 0.001.
        GL11.glReadPixels(width / 2, height / 3, 1, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, pixel);
        float snapD = pixel.get(0);
        pixel.clear();
        // The read framebuffer is still the snapshot, so this reads its colour at the same pixel.
        GL11.glReadPixels(width / 2, height / 3, 1, 1, GL11.GL_RGBA, GL11.GL_FLOAT, pixel);
        // Reads one pending GL error, which is included in the log and the report.
        int error = GL11.glGetError();
        ShootingStarDemo.LOGGER.info(
                "Spell FX diagnostic: {}x{} fx {}x{} depthFormat=0x{} mainDepth={} snapshotDepth={} snapshotColor=[{}, {}, {}] glError=0x{}",
                width, height, fxWidth, fxHeight, Integer.toHexString(depthFormat),
                mainD, snapD, pixel.get(0), pixel.get(1), pixel.get(2), Integer.toHexString(error));
        if (Math.abs(mainD - snapD) > 0.001F) {
            EffectProblems.report("the depth copy", "main " + mainD + ", copy " + snapD
                    + ", glError 0x" + Integer.toHexString(error));
        }
    }

    /** Compiles a program and renders one throwaway pass with it. */
    public boolean warm(String name) {
        // The warm-up changes state like a pass, so it is wrapped in the same capture and restore
        // as render().
        GlState state = GlState.capture();
        try {
            ShaderProgram program = program(name);
            // False for a program that failed now or earlier, since failed names stay in broken.
            if (program == null) {
                return false;
            }
            // The warm targets do not depend on the targets that render() creates, and are made
            // once.
            if (warmVao == 0) {
                warmVao = GL30.glGenVertexArrays();
                for (int slot = 0; slot < warmFbo.length; slot++) {
                    warmFbo[slot] = GL30.glGenFramebuffers();
                    warmTex[slot] = GL11.glGenTextures();
                    if (slot == 0) {
                        // Slot 0 is half-float and slot 1 8-bit, the two target formats the real
                        // passes use.
                        hdrTexture(warmTex[slot], 1, 1);
                    } else {
                        colorTexture(warmTex[slot], 1, 1);
                    }
                    attachColor(warmFbo[slot], warmTex[slot]);
                }
            }
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glColorMask(true, true, true, true);
            GL11.glViewport(0, 0, 1, 1);
            GL30.glBindVertexArray(warmVao);
            // No uniforms or textures are set; the draw only makes the driver finish preparing the
            // program for these target formats.
            GL20.glUseProgram(program.id);
            // One draw into a half-float and one into an 8-bit target.
            for (int target : warmFbo) {
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target);
                GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
            }
            // Waits until both draws have run before returning.
            GL11.glFinish();
            return true;
        } finally {
            state.restore();
        }
    }

    /** Closes every compiled program and forgets the failed ones. */
    public void clearPrograms() {
        // Closes each cached program before emptying the map, so no program is left open.
        this.programs.values().forEach(ShaderProgram::close);
        this.programs.clear();
        // Forgetting broken names lets programs that failed be compiled again on next use.
        this.broken.clear();
    }

    /** Returns the compiled program, building it on first use. */
    private ShaderProgram program(String name) {
        ShaderProgram program = this.programs.get(name);
        // A name in broken returns null at once without another compile attempt.
        if (program == null && !this.broken.contains(name)) {
            try {
                // Reading the source and compiling share one try, so a missing source is handled
                // like a compile failure.
                program = ShaderProgram.compile(name, ShaderProgram.readSource(name));
                this.programs.put(name, program);
                ShootingStarDemo.LOGGER.info("Compiled spell shader {}", name);
            } catch (Exception exception) {
                // Recorded before logging, so a failing shader is reported once and not retried
                // every frame.
                this.broken.add(name);
                ShootingStarDemo.LOGGER.error("Could not build spell shader {}: {}", name, exception.getMessage());
                EffectProblems.report("effect " + name, String.valueOf(exception.getMessage()));
            }
        }
        return program;
    }

    /** Binds {@code current} and the depth snapshot, and sets the common uniforms. */
    private void bind(ShaderProgram program, int current, Matrix4f inverseProjectionMat, Matrix4f invViewMat, Matrix4f viewProj) {
        GL20.glUseProgram(program.id);
        // Later binder calls and bindUnit() act on this program.
        this.binder.program = program;
        // Per-pass textures start at unit 6, leaving units 0 to 5 for the fixed inputs.
        this.binder.nextUnit = Binder.FIRST_TEXTURE_UNIT;
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        // The pass's input goes on unit 0 and the depth snapshot on unit 1.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, current);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.snapshotDepth);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        set1i(program.location("DiffuseSampler"), 0);
        set1i(program.location("DepthSampler"), 1);
        setMatrix(program.location("InvProj"), inverseProjectionMat);
        setMatrix(program.location("InvView"), invViewMat);
        setMatrix(program.location("ViewProj"), viewProj);
        // Shaders see the effect resolution by default; callers drawing at full size override it
        // afterward.
        this.binder.f2("OutSize", this.fxWidth, this.fxHeight);
        this.binder.f1("GTime", this.gameTime);
        // Whether the device's clip-space depth runs from 0 to 1.
        this.binder.f1("DepthZeroToOne",
                RenderSystem.getDevice().getDeviceInfo().isZZeroToOne() ? 1F : 0F);
    }

    /** (Re)allocates the snapshot and the effect targets after a resize or format change. */
    private void ensureTargets(int width, int height, int fxWidth, int fxHeight, int mainColor, int mainDepth) {
        // With a pixel unpack buffer bound, the null data pointer of the
        // allocations below would be read as an offset into it.
        int unpack = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
        try {
            // vao stays 0 until the first call, so this block generates every object name once.
            if (this.vao == 0) {
                this.vao = GL30.glGenVertexArrays();
                for (int i = 0; i < 2; i++) {
                    this.framebuffers[i] = GL30.glGenFramebuffers();
                    this.textures[i] = GL11.glGenTextures();
                }
                this.mainFramebuffer = GL30.glGenFramebuffers();
                this.snapshotFramebuffer = GL30.glGenFramebuffers();
                this.snapshotColor = GL11.glGenTextures();
                this.snapshotDepth = GL11.glGenTextures();
                // Minecraft's depth texture is read through this sampler, so
                // its own texture parameters do not matter.
                this.depthSampler = GL33.glGenSamplers();
                // Nearest filtering and no compare mode, so depth values come back raw.
                GL33.glSamplerParameteri(this.depthSampler, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                GL33.glSamplerParameteri(this.depthSampler, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                GL33.glSamplerParameteri(this.depthSampler, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
                GL33.glSamplerParameteri(this.depthSampler, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
                GL33.glSamplerParameteri(this.depthSampler, GL14.GL_TEXTURE_COMPARE_MODE, GL11.GL_NONE);
                this.sceneLowFbo = GL30.glGenFramebuffers();
                this.sceneLowTex = GL11.glGenTextures();
                this.holdFbo = GL30.glGenFramebuffers();
                this.holdTex = GL11.glGenTextures();
                for (int i = 0; i < BLOOM_LEVELS; i++) {
                    this.bloomDownFbo[i] = GL30.glGenFramebuffers();
                    this.bloomDownTex[i] = GL11.glGenTextures();
                    this.bloomUpFbo[i] = GL30.glGenFramebuffers();
                    this.bloomUpTex[i] = GL11.glGenTextures();
                }
            }
            // The snapshot depth follows the format of Minecraft's own depth texture.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, mainDepth);
            // Queries the main depth texture's internal format each frame, since the snapshot
            // depth must be allocated to match it.
            int format = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
            // Any change of full size, effect size or depth format rebuilds all targets; the
            // budget step can cause this when it changes.
            if (width != this.width || height != this.height || format != this.depthFormat
                    || fxWidth != this.fxWidth || fxHeight != this.fxHeight) {
                this.width = width;
                this.height = height;
                this.fxWidth = fxWidth;
                this.fxHeight = fxHeight;
                this.depthFormat = format;
                allocate();
            }
            // Wraps Minecraft's own colour and depth textures.
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.mainFramebuffer);
            // Re-attaching each frame keeps the wrapper on whatever colour texture the main target
            // currently holds.
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, mainColor, 0);
            attachDepth(mainDepth, isDepthStencil(this.depthFormat));
            GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
            GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
            // Throws if the wrapped textures do not form a complete framebuffer; render() catches
            // and reports it.
            check("main");
        } finally {
            GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, unpack);
        }
    }

    /**
     * Allocates storage for every target at the sizes just stored, discarding old contents; held
     * frames are invalidated because their contents no longer match.
     */
    private void allocate() {
        for (int i = 0; i < 2; i++) {
            colorTexture(this.textures[i], this.fxWidth, this.fxHeight);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.framebuffers[i]);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, this.textures[i], 0);
            GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
            check("ping-pong");
        }
        for (int level = 0; level < BLOOM_LEVELS; level++) {
            // Shift binds looser than addition, so this is fxWidth >> (level + 1): level 0 is half
            // size, and 1751 wide gives 875, 437, 218, 109 and 54.
            int levelWidth = Math.max(1, this.fxWidth >> level + 1);
            int levelHeight = Math.max(1, this.fxHeight >> level + 1);
            this.bloomSize[level][0] = levelWidth;
            this.bloomSize[level][1] = levelHeight;
            hdrTexture(this.bloomDownTex[level], levelWidth, levelHeight);
            attachColor(this.bloomDownFbo[level], this.bloomDownTex[level]);
            hdrTexture(this.bloomUpTex[level], levelWidth, levelHeight);
            attachColor(this.bloomUpFbo[level], this.bloomUpTex[level]);
        }
        colorTexture(this.sceneLowTex, this.fxWidth, this.fxHeight);
        attachColor(this.sceneLowFbo, this.sceneLowTex);
        colorTexture(this.holdTex, this.fxWidth, this.fxHeight);
        attachColor(this.holdFbo, this.holdTex);
        // The step target is made lazily here rather than with the other objects.
        if (this.stepFbo == 0) {
            this.stepFbo = GL30.glGenFramebuffers();
            this.stepTex = GL11.glGenTextures();
        }
        colorTexture(this.stepTex, this.width, this.height);
        attachColor(this.stepFbo, this.stepTex);
        this.stepHeld = false;
        this.holding = false;
        colorTexture(this.snapshotColor, this.width, this.height);
        // Known depth formats are copied as they are; anything else falls
        // back to 32-bit float depth.
        boolean stencil = isDepthStencil(this.depthFormat);
        // Exact copies require matching formats, so known formats are kept as they are.
        int internal = switch (this.depthFormat) {
            case GL14.GL_DEPTH_COMPONENT16, GL14.GL_DEPTH_COMPONENT24, GL14.GL_DEPTH_COMPONENT32,
                    GL30.GL_DEPTH24_STENCIL8, GL30.GL_DEPTH_COMPONENT32F,
                    GL30.GL_DEPTH32F_STENCIL8 -> this.depthFormat;
            default -> GL30.GL_DEPTH_COMPONENT32F;
        };
        // Reads a JVM system property; it only applies to formats without stencil.
        if (Boolean.getBoolean("shooting_star_demo.mismatchdepth") && !stencil) {
            // Debug switch: give the snapshot a depth format different from
            // the main target's.
            internal = internal == GL14.GL_DEPTH_COMPONENT24 ? GL30.GL_DEPTH_COMPONENT32F : GL14.GL_DEPTH_COMPONENT24;
        }
        // Nearest, clamped and without compare mode, so shaders read raw depth values.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.snapshotDepth);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, GL11.GL_NONE);
        // Depth-stencil formats need the DEPTH_STENCIL format and its packed data type;
        // 32F_STENCIL8 takes the float-plus-8-bit type and 24_8 takes the 24-bit one.
        if (stencil) {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internal, this.width, this.height, 0,
                    GL30.GL_DEPTH_STENCIL, internal == GL30.GL_DEPTH32F_STENCIL8
                            ? GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV : GL30.GL_UNSIGNED_INT_24_8, 0L);
        } else {
            // The null data pointer only allocates storage; the contents are filled by the depth
            // copy each frame.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internal, this.width, this.height, 0,
                    GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, 0L);
        }
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.snapshotFramebuffer);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, this.snapshotColor, 0);
        attachDepth(this.snapshotDepth, stencil);
        // Colour attachment 0 is the only draw buffer of the snapshot framebuffer.
        GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
        check("snapshot");
    }

    /** A half-float colour target (values may run past 1). */
    private static void hdrTexture(int texture, int width, int height) {
        // Linear filtering lets the bloom passes read between texels when halving or enlarging.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // RGBA16F keeps values above 1 through the bloom pyramid.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, width, height, 0,
                GL11.GL_RGBA, GL11.GL_FLOAT, 0L);
    }

    /**
     * Binds the framebuffer with the texture as its colour attachment 0 and checks completeness,
     * throwing on failure; the error label always says bloom.
     */
    private static void attachColor(int framebuffer, int texture) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, texture, 0);
        GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
        check("bloom");
    }

    /** An 8-bit RGBA render target with linear filtering and clamped edges. */
    private static void colorTexture(int texture, int width, int height) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // RGBA8 clamps values to the 0 to 1 range, unlike hdrTexture().
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, 0L);
    }

    /**
     * Copies colour and depth into the snapshot: colour with a blit, depth
     * with a draw through the {@code depth_copy} program.
     */
    private void snapshot(int mainDepth) {
        // The snapshot reads the main wrapper and writes the snapshot framebuffer; copyDepth()
        // relies on these bindings staying in place.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, this.mainFramebuffer);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.snapshotFramebuffer);
        // A same-size nearest blit copies colour pixel for pixel.
        GL30.glBlitFramebuffer(0, 0, this.width, this.height, 0, 0, this.width, this.height,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        copyDepth(mainDepth);
    }

    /** Copies the depth buffer by drawing into the snapshot's depth texture. */
    private void copyDepth(int mainDepth) {
        // Depth goes through a shader draw; only when that program is missing does it use the
        // depth blit below.
        ShaderProgram program = program("depth_copy");
        if (program == null) {
            // The shader failed and is already reported; fall back to a depth blit.
            GL30.glBlitFramebuffer(0, 0, this.width, this.height, 0, 0, this.width, this.height,
                    GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
            return;
        }
        // Depth func is not part of GlState, so it is saved and restored here.
        int previousDepthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        GL11.glViewport(0, 0, this.width, this.height);
        // Colour writes are off, so only the snapshot depth changes.
        GL11.glColorMask(false, false, false, false);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        // Depth writes only happen with the depth test on, and ALWAYS lets every fragment write
        // whatever depth the program gives it.
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_ALWAYS);
        GL11.glDepthMask(true);
        GL20.glUseProgram(program.id);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, mainDepth);
        // The nearest, non-comparing sampler overrides the main depth texture's own parameters for
        // this draw.
        GL33.glBindSampler(1, this.depthSampler);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        set1i(program.location("DepthSampler"), 1);
        GL30.glBindVertexArray(this.vao);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        // Unbinds the sampler so later passes sampling unit 1 use the texture's own parameters.
        GL33.glBindSampler(1, 0);
        GL11.glDepthFunc(previousDepthFunc);
        // Leaves depth test, depth writes and colour writes as render() set them for the passes.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        GL11.glColorMask(true, true, true, true);
    }

    /**
     * Only these two formats carry stencil and need the combined attachment point.
     */
    private static boolean isDepthStencil(int format) {
        return format == GL30.GL_DEPTH24_STENCIL8 || format == GL30.GL_DEPTH32F_STENCIL8;
    }

    /** Attaches a depth texture using the attachment point that its format requires. */
    private static void attachDepth(int depthTexture, boolean depthStencil) {
        if (depthStencil) {
            // The other attachment point is cleared first so a format change leaves no stale depth
            // attachment behind.
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, 0, 0);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, depthTexture, 0);
        } else {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D, 0, 0);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, depthTexture, 0);
        }
    }

    /**
     * Checks the framebuffer bound to GL_FRAMEBUFFER, so it must follow the bind of the target
     * being checked.
     */
    private static void check(String name) {
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            // The message carries the raw GL status code.
            throw new IllegalStateException("Incomplete " + name + " framebuffer: " + status);
        }
    }

    /**
     * A location of -1 means the program has no active uniform of that name, so the call is
     * skipped.
     */
    private static void set1i(int location, int value) {
        if (location >= 0) {
            GL20.glUniform1i(location, value);
        }
    }

    private void setMatrix(int location, Matrix4f matrix) {
        if (location >= 0) {
            this.matrixBuffer.clear();
            // JOML writes the matrix in column-major order, which is why no transpose is
            // requested.
            matrix.get(this.matrixBuffer);
            GL20.glUniformMatrix4fv(location, false, this.matrixBuffer);
        }
    }

    /** Sets uniforms and textures on the currently bound program. */
    private final class Binder implements Uniforms {

        /**
         * The first unit after the six fixed inputs; with GlState.UNITS at 16, a pass can bind at
         * most 10 extra textures.
         */
        static final int FIRST_TEXTURE_UNIT = 6;

        ShaderProgram program;
        /**
         * Next free unit for this program, reset by bind() before each pass.
         */
        int nextUnit;

        @Override
        public void texture(String name, String texture) {
            int location = this.program.location(name);
            // Missing uniforms and exhausted units are skipped without error, and no unit is used
            // up.
            if (location < 0 || this.nextUnit >= GlState.UNITS) {
                return;
            }
            int unit = this.nextUnit++;
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            // The named texture is looked up through FxTextures each time it is bound.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, FxTextures.get(texture));
            // Sampler 0, so the texture's own parameters apply.
            GL33.glBindSampler(unit, 0);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL20.glUniform1i(location, unit);
        }

        @Override
        public void glTexture(String name, int texture) {
            int location = this.program.location(name);
            // Texture 0 is also skipped, so an absent texture leaves the sampler unbound instead
            // of binding nothing.
            if (location < 0 || this.nextUnit >= GlState.UNITS || texture == 0) {
                return;
            }
            int unit = this.nextUnit++;
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            GL33.glBindSampler(unit, 0);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL20.glUniform1i(location, unit);
        }

        @Override
        public void tape(String name, float secondsAgo) {
            // Falls back to the scene snapshot while the tape is off or still empty, so a pass
            // always gets a frame.
            glTexture(name, PostFxRenderer.this.tapeFbo != 0 && PostFxRenderer.this.tapeCount > 0
                    ? PostFxRenderer.this.tapeTex[PostFxRenderer.this.tapeFrame(secondsAgo)]
                    : PostFxRenderer.this.snapshotColor);
        }

        @Override
        public void f1(String name, float value) {
            int location = this.program.location(name);
            if (location >= 0) {
                GL20.glUniform1f(location, value);
            }
        }

        @Override
        public void f2(String name, float a, float b) {
            int location = this.program.location(name);
            if (location >= 0) {
                GL20.glUniform2f(location, a, b);
            }
        }

        @Override
        public void f3(String name, float a, float b, float c) {
            int location = this.program.location(name);
            if (location >= 0) {
                GL20.glUniform3f(location, a, b, c);
            }
        }

        @Override
        public void f4(String name, float a, float b, float c, float d) {
            int location = this.program.location(name);
            if (location >= 0) {
                GL20.glUniform4f(location, a, b, c, d);
            }
        }

        @Override
        public void vec4s(String name, float[] values) {
            // Array uniforms may be found under name[0] or the bare name, so both are tried.
            int location = this.program.location(name + "[0]");
            if (location < 0) {
                location = this.program.location(name);
            }
            if (location >= 0) {
                // Uploads values.length / 4 vec4 elements starting at the array's first element.
                GL20.glUniform4fv(location, values);
            }
        }
    }

    /** The pieces of GL state that this pass changes, and their previous values. */
    record GlState(int drawFbo, int readFbo, int program, int vao, int activeTexture, int[] textures, int[] samplers,
                   int[] viewport, boolean depthTest, boolean blend, boolean cull, boolean scissor,
                   boolean depthMask, boolean[] colorMask) {

        /**
         * Units captured and restored, which also caps the binder's per-pass texture units.
         */
        static final int UNITS = 16;

        /**
         * Reads the bound textures and samplers of all 16 units, which means switching the active
         * unit, so the original is put back at the end.
         */
        static GlState capture() {
            IntBuffer viewport = BufferUtils.createIntBuffer(4);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
            int[] textures = new int[UNITS];
            int[] samplers = new int[UNITS];
            for (int i = 0; i < UNITS; i++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                textures[i] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                samplers[i] = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
            }
            GL13.glActiveTexture(activeTexture);
            // The colour write mask is read as four bytes, each nonzero byte meaning writes are
            // on.
            ByteBuffer colorMask = BufferUtils.createByteBuffer(16);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);
            return new GlState(
                    GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING),
                    GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING),
                    GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM),
                    GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING),
                    activeTexture,
                    textures, samplers,
                    new int[] {viewport.get(0), viewport.get(1), viewport.get(2), viewport.get(3)},
                    GL11.glIsEnabled(GL11.GL_DEPTH_TEST),
                    GL11.glIsEnabled(GL11.GL_BLEND),
                    GL11.glIsEnabled(GL11.GL_CULL_FACE),
                    GL11.glIsEnabled(GL11.GL_SCISSOR_TEST),
                    GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK),
                    new boolean[] {
                            colorMask.get(0) != 0, colorMask.get(1) != 0,
                            colorMask.get(2) != 0, colorMask.get(3) != 0
                    });
        }

        /**
         * Restores capabilities and masks, then program and vertex array, then each unit's texture
         * and sampler, then the active unit, framebuffers and viewport.
         */
        void restore() {
            toggle(GL11.GL_DEPTH_TEST, this.depthTest);
            toggle(GL11.GL_BLEND, this.blend);
            toggle(GL11.GL_CULL_FACE, this.cull);
            toggle(GL11.GL_SCISSOR_TEST, this.scissor);
            GL11.glDepthMask(this.depthMask);
            GL11.glColorMask(this.colorMask[0], this.colorMask[1], this.colorMask[2], this.colorMask[3]);
            GL20.glUseProgram(this.program);
            GL30.glBindVertexArray(this.vao);
            for (int i = 0; i < UNITS; i++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textures[i]);
                GL33.glBindSampler(i, this.samplers[i]);
            }
            // Must follow the unit loop, which leaves unit 15 active.
            GL13.glActiveTexture(this.activeTexture);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.drawFbo);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, this.readFbo);
            GL11.glViewport(this.viewport[0], this.viewport[1], this.viewport[2], this.viewport[3]);
        }

        /**
         * Maps a stored boolean onto glEnable or glDisable for one capability.
         */
        private static void toggle(int capability, boolean enabled) {
            if (enabled) {
                GL11.glEnable(capability);
            } else {
                GL11.glDisable(capability);
            }
        }
    }
}
