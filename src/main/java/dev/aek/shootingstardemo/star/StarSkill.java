/*
 * Defines a fixed set of three Skill constants, each carrying an id, tier, title, color, duration,
 * cooldown and default key that the constructor stores and the Skill accessors return unchanged.
 */
package dev.aek.shootingstardemo.star;

import dev.aek.shootingstardemo.magic.Skill;

/**
 * The three Shooting Star skills.
 */
public enum StarSkill implements Skill {
    /**
     * All three constants share the same tier text and a cooldown of 1200, and differ in id,
     * title, color, duration and default key.
     */
    THE_SHOOTING_STAR("the_shooting_star", "The Shooting Star", "SS-01 · Railgun",
            0xFF3348, 526, 1200, 75),
    GUNGNIR("gungnir", "The Shooting Star", "SS-03 · Gungnir",
            0xFF5A1F, 480, 1200, 73),
    SEVEN_STARS("seven_stars", "The Shooting Star", "SS-04 · Seven Stars",
            0xB8A8FF, 560, 1200, 85);

    /**
     * These fields are public and final, so callers can read them directly as well as through the
     * accessors.
     */
    public final String id;
    public final String tier;
    public final String title;
    public final int color;
    public final int duration;
    public final int cooldown;
    private final int defaultKey;

    /**
     * Duration precedes cooldown here, and both are int, so swapping those literals in a constant
     * would compile and silently exchange the two values.
     */
    StarSkill(String id, String tier, String title, int color, int duration, int cooldown, int defaultKey) {
        this.id = id;
        this.tier = tier;
        this.title = title;
        this.color = color;
        this.duration = duration;
        this.cooldown = cooldown;
        this.defaultKey = defaultKey;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String tier() {
        return tier;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public int color() {
        return color;
    }

    @Override
    public int cooldown() {
        return cooldown;
    }

    @Override
    public int duration() {
        return duration;
    }

    @Override
    public int defaultKey() {
        return defaultKey;
    }
}
