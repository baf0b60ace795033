// Stand-in for Minecraft's Mth: only what the mod calls.
package net.minecraft.util;

/**
 * sin and cos call Math directly here, while Minecraft's Mth reads them from a 65536-entry table
 * and approximates atan2, so results can differ slightly.
 */
public final class Mth {
    public static final float PI = (float) Math.PI;

    private Mth() {
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static int ceil(double v) {
        return (int) Math.ceil(v);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float lerp(float k, float a, float b) {
        return a + k * (b - a);
    }

    public static double lerp(double k, double a, double b) {
        return a + k * (b - a);
    }

    public static double square(double v) {
        return v * v;
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static float sin(double v) {
        return (float) Math.sin(v);
    }

    public static float cos(double v) {
        return (float) Math.cos(v);
    }

    public static float sqrt(float v) {
        return (float) Math.sqrt(v);
    }

    public static float positiveModulo(float v, float m) {
        return ((v % m) + m) % m;
    }

    public static float wrapDegrees(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }
}
