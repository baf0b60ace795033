package dev.aek.shootingstardemo.client.render;

import dev.aek.shootingstardemo.ShootingStarDemo;
import dev.aek.shootingstardemo.client.fx.FxManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Compiles the effect shader programs ahead of time, a time budget at a time, while the
 * warmup screen is shown.
 */
public final class ShaderWarmup {

    private static final String DIR = "shaders/fx";

    /** Programs compiled before all others, in this order. */
    private static final String[] FIRST = {"composite", "bloom_down", "bloom_up"};

    /**
     * Built lazily on first use, then fixed; next indexes into it.
     */
    private static List<String> queue;
    private static int next;
    private static int failed;
    /** Names of the programs that failed to compile. */
    private static final List<String> BROKEN = new ArrayList<>();
    /** Set when the first compile starts. */
    private static long started;
    private static long spent;

    private static boolean offered;
    private static boolean finished;

    private ShaderWarmup() {}

    /**
     * True only on the first call, and only if there are programs to warm.
     */
    public static boolean offer() {
        if (offered) {
            return false;
        }
        offered = true;
        // offered is set before listing, so any later call returns false whatever the catalogue
        // holds.
        return !programs().isEmpty();
    }

    /**
     * Only first-level .fsh files under shaders/fx in this namespace count.
     * "shaders/fx/bloom_up.fsh" becomes "bloom_up", and "shaders/fx/sub/a.fsh" is dropped.
     */
    static List<String> programs() {
        if (queue == null) {
            List<String> names = new ArrayList<>();
            Minecraft.getInstance().getResourceManager()
                    .listResources(DIR, id -> id.getNamespace().equals("shooting_star_demo")
                            && id.getPath().endsWith(".fsh"))
                    .keySet().stream().map(Identifier::getPath)
                    .map(path -> path.substring(DIR.length() + 1, path.length() - ".fsh".length()))
                    .filter(name -> !name.contains("/"))
                    .sorted()
                    .forEach(names::add);
            List<String> ordered = new ArrayList<>();
            for (String first : FIRST) {
                // Entries of FIRST with no matching file are skipped. The rest stay in
                // alphabetical order after them.
                if (names.remove(first)) {
                    ordered.add(first);
                }
            }
            ordered.addAll(names);
            queue = ordered;
        }
        return queue;
    }

    /** Compiles until the budget is spent or the catalogue is. */
    static void step(long budgetNanos) {
        List<String> programs = programs();
        // Further calls after the end only make sure finish has run.
        if (finished || next >= programs.size()) {
            finish();
            return;
        }
        if (started == 0L) {
            started = System.nanoTime();
        }
        long from = System.nanoTime();
        // A do-while attempts at least one program per call, so the warmup advances even when one
        // compile exceeds the budget.
        do {
            long compileStart = System.nanoTime();
            // A failed program is recorded once and still advances next.
            if (!FxManager.warmShader(programs.get(next))) {
                failed++;
                BROKEN.add(programs.get(next));
            }
            // spent counts compile time only, while started measures wall time including the
            // frames between steps.
            spent += System.nanoTime() - compileStart;
            next++;
        } while (next < programs.size() && System.nanoTime() - from < budgetNanos);
        if (next >= programs.size()) {
            finish();
        }
    }

    private static void finish() {
        // Makes finish idempotent, so the summary is logged once.
        if (finished) {
            return;
        }
        finished = true;
        ShootingStarDemo.LOGGER.info("Warmed {} spell shaders in {} ms ({} ms compiling{})",
                queue == null ? 0 : queue.size(),
                started == 0L ? 0 : (System.nanoTime() - started) / 1_000_000L,
                spent / 1_000_000L,
                failed > 0 ? ", " + failed + " broken" : "");
    }

    static List<String> broken() {
        return BROKEN;
    }

    public static boolean done() {
        return finished;
    }

    /** Number of programs attempted so far. */
    static int warmed() {
        return next;
    }

    /** Name of the next program to compile, or empty when all have been attempted. */
    static String current() {
        List<String> programs = programs();
        return next < programs.size() ? programs.get(next) : "";
    }
}
