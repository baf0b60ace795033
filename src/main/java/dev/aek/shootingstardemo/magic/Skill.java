package dev.aek.shootingstardemo.magic;

/**
 * One active skill of a magic item.
 */
public interface Skill {

    /**
     * Used in art paths, key names and translation keys, so it has to fit as a path segment.
     */
    String id();

    String tier();

    String title();

    /** RGB colour of the skill, used for its title in the tooltip. */
    int color();

    /** Full cooldown in ticks. */
    int cooldown();

    /** Effect duration in ticks. */
    int duration();

    /** GLFW keycode bound by default. */
    int defaultKey();

    /** Whether this skill locks onto a target. */
    default boolean locksTarget() {
        return false;
    }
}
