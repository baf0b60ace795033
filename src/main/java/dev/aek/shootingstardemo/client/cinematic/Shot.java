package dev.aek.shootingstardemo.client.cinematic;

/** One camera beat: a tick window, the blend in, and the pose path. */
public record Shot(int start, int end, int blendIn, Shot.Path path) {

    /**
     * A cut is a shot with no blend-in.
     */
    public static Shot cut(int start, int end, Path path) {
        return new Shot(start, end, 0, path);
    }

    /**
     * blendIn is given in ticks.
     */
    public static Shot sweep(int start, int end, int blendIn, Path path) {
        return new Shot(start, end, blendIn, path);
    }

    @FunctionalInterface
    public interface Path {
        CameraPose pose(Subject subject, float partial, float progress);
    }
}
