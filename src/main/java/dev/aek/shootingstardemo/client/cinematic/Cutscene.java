package dev.aek.shootingstardemo.client.cinematic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

/**
 * One playing cutscene: an ordered list of shots filming a {@link Subject}, and the words that
 * get printed over the bars. Time is counted in ticks since the delay ran out.
 *
 * <p>Timing: 0.3s of fade in, the shots, then 0.7s out.
 */
public final class Cutscene {
    static final int FADE_IN = 6;   // 0.3s
    static final int FADE_OUT = 14; // 0.7s

    final Subject subject;
    final List<Shot> shots;
    final String title;
    final String tier;
    final int color;
    final int delay;
    final int end;
    int priority = 1;

    /** Full-frame motion (no letterbox bars). */
    boolean fullFrame;

    /**
     * Counts ticks from construction, including the delay. time() subtracts the delay.
     */
    int age;
    boolean skipped;
    int skipAge;
    int fadeIn = FADE_IN;

    public Cutscene(Subject subject, String tier, String title, int color, int delay, List<Shot> shots) {
        this.subject = subject;
        this.tier = tier;
        this.title = title;
        this.color = color;
        this.delay = delay;
        this.shots = shots;
        // An empty shot list throws here. Example: a last shot ending at 40 gives end 54, because
        // FADE_OUT is added.
        this.end = shots.getLast().end() + FADE_OUT;
    }

    /** A copy with extra shots appended; priority, fade-in and framing carry over. */
    public Cutscene extend(List<Shot> more) {
        List<Shot> all = new ArrayList<>(shots);
        all.addAll(more);
        Cutscene copy = new Cutscene(subject, tier, title, color, delay, all);
        copy.priority = priority;
        copy.fadeIn = fadeIn;
        copy.fullFrame = fullFrame;
        return copy;
    }

    /** No fade in: cuts straight to the first shot. */
    public Cutscene hardCut() {
        fadeIn = 0;
        return this;
    }

    /** End tick of the last shot. */
    public int lastShotEnd() {
        return shots.getLast().end();
    }

    /** Full-frame motion: no letterbox bars, no title cards. */
    public Cutscene fullFrame() {
        fullFrame = true;
        return this;
    }

    /** Higher claims the camera. */
    public Cutscene priority(int value) {
        this.priority = value;
        return this;
    }

    float time(float partial) {
        return age + partial - delay;
    }

    boolean started() {
        return age >= delay;
    }

    boolean finished() {
        // A skip fades out over 8 ticks in weight(), but only ends the cutscene 14 ticks after
        // skipAge. This leaves some slack at weight 0.
        return time(0) > end || (skipped && age - skipAge > FADE_OUT);
    }

    /** 0..1: fade in, hold, fade out -- shortened by skipping. */
    float weight(float partial) {
        float t = time(partial);
        if (t < 0) return 0; // pre-roll: don't even pull the bars in yet
        // A fade-in of 0 (hardCut) gives full weight from t = 0 on and avoids dividing by zero.
        float fadeIn = this.fadeIn <= 0 ? 1 : smooth(t / this.fadeIn);
        // The fade-out starts at lastShotEnd() and reaches 0 at end.
        float fadeOut = 1 - smooth((t - (end - FADE_OUT)) / FADE_OUT);
        // The skip fade is counted from skipAge in raw age, so it is the same length whatever the
        // delay.
        if (skipped) fadeOut = Math.min(fadeOut, 1 - smooth((age + partial - skipAge) / 8f));
        return Math.max(0, Math.min(fadeIn, fadeOut));
    }

    /** The shot that owns this instant (the first one during pre-roll), blended in from the previous shot. */
    CameraPose pose(float partial) {
        float t = time(partial);
        Shot s = shots.getFirst();
        int index = 0;
        // The last shot whose start is at or before t wins. This relies on shots being sorted by
        // start. While t < 0 the first shot is kept.
        for (int i = 0; i < shots.size(); i++) {
            if (t >= shots.get(i).start()) {
                s = shots.get(i);
                index = i;
            }
        }
        CameraPose pose = evaluate(s, t, partial);
        // The first shot never blends. A later one blends from the previous shot's final pose over
        // its blendIn ticks.
        if (index > 0 && s.blendIn() > 0 && t - s.start() < s.blendIn()) {
            Shot prev = shots.get(index - 1);
            CameraPose from = evaluate(prev, prev.end(), partial);
            pose = from.lerp(pose, smooth((t - s.start()) / s.blendIn()));
        }
        return pose;
    }

    private CameraPose evaluate(Shot shot, float t, float partial) {
        // The floor of 1 keeps a zero-length shot from dividing by zero. The clamp holds the end
        // pose through the fade-out.
        float k = Mth.clamp((t - shot.start()) / Math.max(1f, shot.end() - shot.start()), 0, 1);
        return shot.path().pose(subject, partial, easeInOut(k));
    }

    /** Zero-acceleration at both ends: a move with a beginning and an end, not a slide. */
    static float smooth(float x) {
        x = Mth.clamp(x, 0, 1);
        // Smoothstep: 0.25 -> 0.15625, 0.5 -> 0.5.
        return x * x * (3 - 2 * x);
    }

    static float easeInOut(float x) {
        // Cubic ease in and out: 0.25 -> 0.0625, 0.75 -> 0.9375, and 0.5 -> 0.5 from both sides.
        return x < 0.5f ? 4 * x * x * x : 1 - (float) Math.pow(-2 * x + 2, 3) / 2;
    }
}
