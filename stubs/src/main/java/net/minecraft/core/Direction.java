// Stand-in for Minecraft's Direction: only what the mod calls.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    /** The direction nearest to (x, y, z). */
    public static Direction getApproximateNearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ay >= ax && ay >= az) return y < 0 ? DOWN : UP;
        if (ax >= az) return x < 0 ? WEST : EAST;
        return z < 0 ? NORTH : SOUTH;
    }

    public enum Axis {
        X, Y, Z
    }
}
