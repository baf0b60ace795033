package dev.aek.shootingstardemo.client.magic;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * One frame's camera for the White Space scene: a pinhole projection of plates hung on a sphere around the neck.
 *
 * <p>Free of any GL and Minecraft type.
 */
final class WhiteSpaceView {

    /**
     * Vertical field of view in degrees. With a 1080-pixel-high view, focal = 540 / tan 35° ≈ 771
     * pixels.
     */
    static final float FOV_Y = 70f;
    /** Distance from the sphere centre to the eye. {@code eye = f·NECK}. */
    static final float NECK = 0.12f;
    /** Sphere radius in blocks. */
    static final float R = 1.88f;
    /** Degrees of turn per unit of view coordinate. */
    static final float DEG = 0.17f;
    /** World blocks per texture pixel. */
    static final float K = (float) (R * Math.tan(Math.toRadians(DEG)));
    /** Minimum depth in front of the eye for a plate to be projected. */
    static final float NEAR = 0.25f;
    /** Default perspective blend of a plate. */
    static final float PERSPECTIVE = 0.35f;

    /** Sphere centre. */
    static final Vector3f E0 = new Vector3f(0f, 0f, NECK);

    final float width;
    final float height;
    /** Focal length in pixels: {@code height/2 / tan(FOV_Y/2)}. */
    final float focal;
    /**
     * f, r and u form an orthonormal forward, right and up basis. At yaw 0 and pitch 0 they are
     * +z, +x and +y, and positive pitch tilts f downward.
     */
    final Vector3f f;
    final Vector3f r;
    final Vector3f u;
    /**
     * The eye sits NECK from the origin along f. At yaw 0 and pitch 0 that is exactly E0.
     */
    final Vector3f eye;

    WhiteSpaceView(float yawDeg, float pitchDeg, float width, float height) {
        this.width = width;
        this.height = height;
        this.focal = (float) ((height * 0.5) / Math.tan(Math.toRadians(FOV_Y * 0.5)));
        double y = Math.toRadians(yawDeg);
        double p = Math.toRadians(pitchDeg);
        float sy = (float) Math.sin(y), cy = (float) Math.cos(y);
        float sp = (float) Math.sin(p), cp = (float) Math.cos(p);
        this.f = new Vector3f(sy * cp, -sp, cy * cp);
        this.r = new Vector3f(cy, 0f, -sy);
        this.u = new Vector3f(sy * sp, cp, cy * sp);
        this.eye = new Vector3f(f).mul(NECK);
    }

    /** Unit direction of view {@code x} (right is +) and {@code y}, each unit being {@link #DEG} degrees. */
    static Vector3f dir(float x, float y) {
        // With DEG = 0.17, view x = 100 turns 17° to the right, and (0, 0) gives +z.
        double xRad = Math.toRadians(x * DEG);
        double yRad = Math.toRadians(y * DEG);
        return new Vector3f((float) (Math.sin(xRad) * Math.cos(yRad)), (float) Math.sin(yRad), (float) (Math.cos(xRad) * Math.cos(yRad)));
    }

    /** World point at view {@code x}, {@code y} and the given distance from {@link #E0}. */
    static Vector3f onSphere(float x, float y, float radius) {
        return dir(x, y).mul(radius).add(E0);
    }

    /** A {@code w×h} plate hanging at {@code centre}, facing the sphere centre, with texture x along {@code a} and y along
     * {@code b}. */
    static final class Plate {
        final String id;
        final Vector3f centre;
        /** World unit vector along texture +x. */
        final Vector3f a = new Vector3f();
        /** World unit vector along texture +y. */
        final Vector3f b = new Vector3f();
        final int w, h;
        int kind;
        /** Index of the plate, or -1 if unset. */
        int index = -1;
        float alpha = 1f;
        float content = 1f;

        /** Centre of the scale, in texture pixels. */
        float pivotX, pivotY;
        /** Horizontal offset of the pivot, in texture pixels. */
        float shake;

        float sx = 1f, sy = 1f;

        boolean interactive;

        /** Blend between the pure perspective projection (1) and a flat, distance-scaled one (0). */
        float perspective = PERSPECTIVE;

        /** Whether the plate is a disc for hit testing. */
        boolean round;
        Object ref;

        /** Affine texture-pixel to screen-pixel matrix, set by {@link WhiteSpaceView#project} and also used by the hit test;
         * null when the plate is not projected. */
        Matrix3x2f m;
        /** Distance along the view axis. */
        float depth;
        /** Ordering distance: {@link #sortDist} if set, otherwise the distance from the sphere centre. */
        float dist;
        /** Override for {@link #dist}; NaN means unset. */
        float sortDist = Float.NaN;

        Plate(String id, Vector3f centre, int w, int h) {
            this.id = id;
            // Kept by reference: lift moves this vector in place, so any other holder of it sees
            // the move.
            this.centre = centre;
            this.w = w;
            this.h = h;
            this.pivotX = w * 0.5f;
            this.pivotY = h * 0.5f;
            // The texture axes need a horizontal part in the normal, so a centre straight above or
            // below E0 gives a no direction.
            Vector3f n = new Vector3f(centre).sub(E0).normalize();
            a.set(n.z, 0f, -n.x).normalize();
            // b = a × n. For a plate at +z this is (0, -1, 0), so texture y runs downward as on
            // screen.
            a.cross(n, b);
        }

        /** Moves the plate {@code d} metres toward the sphere centre. */
        Plate lift(float d) {
            Vector3f n = new Vector3f(centre).sub(E0).normalize();
            centre.sub(n.mul(d));
            return this;
        }

        Vector3f point(float x, float y) {
            // Texture (w/2, h/2) maps to the centre. Each pixel is K ≈ 0.0056 blocks, so a
            // 100-pixel-wide plate spans about 0.56 blocks.
            return new Vector3f(centre).add(new Vector3f(a).mul((x - w * 0.5f) * K)).add(new Vector3f(b).mul((y - h * 0.5f) * K));
        }

        /** Texture pixel under a screen pixel, or null if there is no invertible matrix. */
        Vector2f local(float screenX, float screenY) {
            // A near-singular matrix, as for a plate seen edge-on, counts as no hit rather than
            // being inverted.
            if (m == null || Math.abs(m.determinant()) < 1e-6f) return null;
            return new Matrix3x2f(m).invert().transformPosition(screenX, screenY, new Vector2f());
        }

        /** Rectangle test, or a disc test for round plates. */
        boolean contains(Vector2f lp) {
            if (lp == null) return false;
            // A disc of diameter min(w, h) centred on the plate, so a non-square round plate is
            // hit only within its shorter side.
            if (round) return lp.distance(w * 0.5f, h * 0.5f) <= Math.min(w, h) * 0.5f;
            return lp.x >= 0f && lp.y >= 0f && lp.x <= w && lp.y <= h;
        }
    }

    /**
     * Projects the plate into screen space and stores the matrix in {@link Plate#m}. Returns false and clears the matrix if the
     * centre is nearer than {@link #NEAR} along the view axis or too far off axis.
     */
    boolean project(Plate p) {
        Vector3f d = new Vector3f(p.centre).sub(eye);
        // Set before the cull, so dist and depth are valid even for plates that return false.
        p.dist = Float.isNaN(p.sortDist) ? p.centre.distance(E0) : p.sortDist;
        float x0 = d.dot(r), y0 = d.dot(u), z0 = d.dot(f);
        p.depth = z0;
        // The 6:1 off-axis limit is about 80.5° from the view axis.
        if (z0 < NEAR || Math.abs(x0) > z0 * 6f || Math.abs(y0) > z0 * 6f) {
            p.m = null;
            return false;
        }

        // Screen position of the plate centre.
        float sx = width * 0.5f + focal * x0 / z0;
        // Screen y grows downward, hence the minus.
        float sy = height * 0.5f - focal * y0 / z0;

        // Jacobian of the perspective map along the plate's axes.
        float j00 = jx(p.a, x0, z0), j01 = jy(p.a, y0, z0);
        // Each row is the screen-pixel change per block along a or along b.
        float j10 = jx(p.b, x0, z0), j11 = jy(p.b, y0, z0);
        // Take the rotation out of the Jacobian.
        float turn = (float) Math.atan2(j01 - j10, j00 + j11);
        // This is the rotation part of the Jacobian. Blending in its unrotated frame keeps the
        // plate's on-screen turn while mixing only scale and shear.
        float cs = (float) Math.cos(turn), sn = (float) Math.sin(turn);
        float tx0 = cs * j00 + sn * j01, ty0 = -sn * j00 + cs * j01;
        float tx1 = cs * j10 + sn * j11, ty1 = -sn * j10 + cs * j11;
        // Blend with a flat scale by distance.
        float basis = focal / d.length() * (1f - p.perspective);
        tx0 = basis + p.perspective * tx0;
        ty0 = p.perspective * ty0;
        tx1 = p.perspective * tx1;
        ty1 = basis + p.perspective * ty1;

        // Rotate back and scale to texture pixels, centred on the plate.
        float m00 = K * (cs * tx0 - sn * ty0), m01 = K * (sn * tx0 + cs * ty0);
        float m10 = K * (cs * tx1 - sn * ty1), m11 = K * (sn * tx1 + cs * ty1);
        // Chosen so texture (w/2, h/2) lands on (sx, sy).
        float m20 = sx - m00 * p.w * 0.5f - m10 * p.h * 0.5f;
        float m21 = sy - m01 * p.w * 0.5f - m11 * p.h * 0.5f;
        Matrix3x2f m = new Matrix3x2f(m00, m01, m10, m11, m20, m21);
        // Scales by sx and sy about the pivot, in texture pixels. Shake then slides the whole
        // plate by that many texture pixels along x.
        if (p.sx != 1f || p.sy != 1f || p.shake != 0f)
            m.translate(p.pivotX + p.shake, p.pivotY).scale(p.sx, p.sy).translate(-p.pivotX, -p.pivotY);
        // A fresh matrix every call, so a stored m is never altered by a later projection.
        p.m = m;
        return true;
    }

    private float jx(Vector3f v, float x0, float z0) {
        // Derivative of focal·x/z along v, per block.
        return focal * (v.dot(r) * z0 - x0 * v.dot(f)) / (z0 * z0);
    }

    private float jy(Vector3f v, float y0, float z0) {
        // Negated like the screen y above.
        return -focal * (v.dot(u) * z0 - y0 * v.dot(f)) / (z0 * z0);
    }

    /**
     * Yaw and pitch in degrees that look straight at the target from the eye. Iterated, because turning moves the eye and the eye
     * changes which way is straight at the target.
     */
    static float[] aim(Vector3f target) {
        // The first guess ignores the eye offset.
        double yaw = Math.atan2(target.x - E0.x, target.z);
        double pitch = 0;
        // Six fixed passes with no convergence test.
        for (int i = 0; i < 6; i++) {
            // Eye for the current guess: the same f·NECK the constructor uses.
            Vector3f e = new Vector3f((float) (Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch))).mul(NECK);
            Vector3f d = new Vector3f(target).sub(e);
            yaw = Math.atan2(d.x, d.z);
            // Negated because f.y = -sin(pitch).
            pitch = -Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z));
        }
        return new float[]{(float) Math.toDegrees(yaw), (float) Math.toDegrees(pitch)};
    }
}
