package dev.aek.shootingstardemo.star;

/**
 * The seven stars of the Big Dipper, laid out on the ground.
 *
 * <p>The stars' equatorial coordinates are put through a gnomonic (tangent-plane) projection centred on their
 * mean position, rotated so that the Dubhe-Alkaid chord lies along the x axis, scaled to a unit width and
 * moved so that Megrez sits at the origin.
 */
public final class Dipper {

    /** Number of stars. */
    public static final int COUNT = 7;

    /** Star names, by index. */
    public static final String[] NAMES = { "DUBHE", "MERAK", "PHECDA", "MEGREZ", "ALIOTH", "MIZAR", "ALKAID" };

    /** Greek letters matching {@link #NAMES}. */
    public static final String[] GREEK = { "\u03B1", "\u03B2", "\u03B3", "\u03B4", "\u03B5", "\u03B6", "\u03B7" };

    /** Index of MEGREZ in {@link #NAMES}, the origin of the layout. */
    public static final int MEGREZ = 3;

    /** Distance in light years, by {@link #NAMES} index. */
    public static final double[] LY = { 123.0, 79.0, 83.0, 81.0, 83.0, 83.0, 104.0 };

    /** Apparent magnitude, by {@link #NAMES} index. */
    public static final double[] MAG = { 1.79, 2.37, 2.44, 3.31, 1.77, 2.23, 1.86 };

    /** Right ascension in hours and declination in degrees, by {@link #NAMES} index. */
    static final double[] RA = { 11.0621, 11.0307, 11.8972, 12.2571, 12.9005, 13.3988, 13.7923 };
    static final double[] DEC = { 61.7508, 56.3825, 53.6947, 57.0325, 55.9598, 54.9254, 49.3133 };

    /** Lines of the figure, as pairs of star indices. */
    public static final int[][] LINKS = { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 0 }, { 3, 4 }, { 4, 5 }, { 5, 6 } };

    /** Scale applied to the crater sizes. */
    public static final double SCALE = 2000D / 500D;

    /** Width of the figure in blocks. */
    public static final double SPAN = 1440.0;

    /** Height of the sky points above the figure in blocks. */
    public static final double SKY = 3600.0;

    private static final double[][] FLAT = flat();

    private Dipper() {
    }

    /** Project the stars onto the plane and normalise the layout. Runs once. */
    private static double[][] flat() {
        // A plain mean of the seven positions serves as the tangent point. All right ascensions
        // lie between 11 and 14 hours, so no wrap at 24 arises.
        double ra0 = 0, dec0 = 0;
        for (int i = 0; i < COUNT; i++) {
            ra0 += RA[i] / COUNT;
            dec0 += DEC[i] / COUNT;
        }
        // Hours become degrees at 15 per hour, so 12.2571 h is 183.8565 degrees.
        double a0 = Math.toRadians(ra0 * 15.0);
        double d0 = Math.toRadians(dec0);

        double[][] p = new double[COUNT][2];
        for (int i = 0; i < COUNT; i++) {
            double a = Math.toRadians(RA[i] * 15.0);
            double d = Math.toRadians(DEC[i]);
            // Cosine of the star's angle from the tangent point; xi and eta are divided by it.
            double cosc = Math.sin(d0) * Math.sin(d) + Math.cos(d0) * Math.cos(d) * Math.cos(a - a0);
            double xi = Math.cos(d) * Math.sin(a - a0) / cosc;
            double eta = (Math.cos(d0) * Math.sin(d) - Math.sin(d0) * Math.cos(d) * Math.cos(a - a0)) / cosc;
            // Mirror both axes onto the map.
            p[i][0] = -xi;
            p[i][1] = -eta;
        }

        // Rotate so that the Dubhe-Alkaid chord lies along the x axis, and measure the width.
        double ax = p[6][0] - p[0][0], az = p[6][1] - p[0][1];
        // Indices 0 and 6 are DUBHE and ALKAID in NAMES; the minus sign turns the chord back onto
        // +x.
        double theta = -Math.atan2(az, ax) ;
        double c = Math.cos(theta), s = Math.sin(theta);
        // Sentinels far outside any projected value here.
        double minX = 1e9, maxX = -1e9;
        for (double[] q : p) {
            double x = q[0] * c - q[1] * s, z = q[0] * s + q[1] * c;
            q[0] = x;
            q[1] = z;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
        }
        // Scale to unit width with Megrez at the origin.
        double w = maxX - minX;
        // The width is measured after rotation, so the x span becomes exactly 1, and node
        // stretches it to SPAN blocks.
        double ox = p[MEGREZ][0], oz = p[MEGREZ][1];
        for (double[] q : p) {
            q[0] = (q[0] - ox) / w;
            q[1] = (q[1] - oz) / w;
        }
        return p;
    }

    /** Rotation that turns the figure to face from the target towards the caster; zero when they are too close. */
    public static double turn(double casterX, double casterZ, double targetX, double targetZ) {
        double hx = casterX - targetX;
        double hz = casterZ - targetZ;
        // Points closer than one block give no usable direction, so no turn is applied.
        if (hx * hx + hz * hz < 1) return 0;
        // The quarter turn lays the figure's x axis, the Dubhe-Alkaid chord, across the line from
        // target to caster.
        return Math.atan2(hz, hx) + Math.PI / 2;
    }

    /** The x/z offset in blocks of star {@code i} from Megrez, rotated by {@code turn}. */
    public static double[] node(int i, double turn) {
        double c = Math.cos(turn), s = Math.sin(turn);
        double x = FLAT[i][0] * SPAN, z = FLAT[i][1] * SPAN;
        return new double[] { x * c - z * s, x * s + z * c };
    }

    /** Crater radius for star {@code i}: brighter stars get larger craters. */
    public static double craterRadius(int i) {
        // MAG 3.31 gives (16 + 0.09 * 12) * 4 = 68.32 blocks; MAG 1.77 gives (16 + 19.56) * 4 =
        // 142.24.
        return (16.0 + (3.4 - MAG[i]) * 12.0) * SCALE;
    }

    /** Crater depth for star {@code i}. */
    public static double craterDepth(int i) {
        // MEGREZ: 68.32 * 0.45 = 30.744 blocks.
        return craterRadius(i) * 0.45;
    }

    /** Unit vector from the origin towards the point {@link #SKY} blocks above star {@code i}'s node. */
    public static double[] skyDir(int i, double turn) {
        double[] n = node(i, turn);
        // Length of the vector from the origin to the sky point; dividing by it gives a unit
        // vector.
        double l = Math.sqrt(n[0] * n[0] + SKY * SKY + n[1] * n[1]);
        return new double[] { n[0] / l, SKY / l, n[1] / l };
    }
}
