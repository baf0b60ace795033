package dev.aek.shootingstardemo.client.fx;

import dev.aek.shootingstardemo.client.fx.StarPath.V;
import dev.aek.shootingstardemo.star.Dipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import static dev.aek.shootingstardemo.client.fx.StarPath.ASIDE;
import static dev.aek.shootingstardemo.client.fx.StarPath.EARTH_AXES;
import static dev.aek.shootingstardemo.client.fx.StarPath.EARTH_S;
import static dev.aek.shootingstardemo.client.fx.StarPath.ECLIPTIC_N;
import static dev.aek.shootingstardemo.client.fx.StarPath.GALAXY_N;
import static dev.aek.shootingstardemo.client.fx.StarPath.L;
import static dev.aek.shootingstardemo.client.fx.StarPath.MOON_E;
import static dev.aek.shootingstardemo.client.fx.StarPath.NU;
import static dev.aek.shootingstardemo.client.fx.StarPath.PLANETS;
import static dev.aek.shootingstardemo.client.fx.StarPath.PLANET_S;
import static dev.aek.shootingstardemo.client.fx.StarPath.SATURN_POLE;
import static dev.aek.shootingstardemo.client.fx.StarPath.SUN_DIR;
import static dev.aek.shootingstardemo.client.fx.StarPath.TO_CENTRE;
import static dev.aek.shootingstardemo.client.fx.StarPath.V0;
import static dev.aek.shootingstardemo.client.fx.StarPath.clampF;
import static dev.aek.shootingstardemo.client.fx.StarPath.lerp;
import static dev.aek.shootingstardemo.client.fx.StarPath.log;
import static dev.aek.shootingstardemo.client.fx.StarPath.pchip;
import static dev.aek.shootingstardemo.client.fx.StarPath.slerp;
import static dev.aek.shootingstardemo.client.fx.StarPath.smooth;
import static dev.aek.shootingstardemo.client.fx.StarPath.smoothF;
import static dev.aek.shootingstardemo.client.fx.StarPath.window;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;

/** Camera path and shader inputs for the flight out to the Big Dipper and back.
 *
 *  <p>Camera positions live in one of three frames:</p>
 *  <ul>
 *    <li><b>0</b>: Earth-centred, in Earth radii.</li>
 *    <li><b>1</b>: Sun-centred, in AU.</li>
 *    <li><b>2</b>: Sun-centred, in light-years.</li>
 *  </ul>
 */
public final class SevenStarsPath {
    /**
     * Holds only static path data and functions.
     */
    private SevenStarsPath() {}

    // ======================================================================
    //  Timeline (ticks)
    // ======================================================================

    public static final float MARK       =   9.0f;
    public static final float LOCKS      =  24.0f;
    public static final float LOCK_STEP  =   4.0f;
    public static final float ASCENT     =  56.0f;
    public static final float DISSOLVE   =  58.0f;   // space view starts fading in
    public static final float SPACE      =  70.0f;
    static final float LOOK_DOWN         =  84.0f;
    public static final float SOLAR      =  96.0f;   // camera leaves the Earth frame
    public static final float URSA       = 130.0f;
    public static final float ARRAY      = 150.0f;   // per-star close-ups begin
    public static final float ARRAY_STEP =   6.0f;
    /**
     * Must stay at ARRAY + 7 * ARRAY_STEP (150 + 42 = 192), so star 6's close-up slot ends exactly
     * where the ground view starts.
     */
    static final float ALL_AWAKE          = 192.0f;
    public static final float REFORM     = 192.0f;
    public static final float FIRE       = 208.0f;   // first star fired
    /**
     * Star i fires at FIRE + i * FIRE_STEP, so star 6 fires at 232, before RETURN at 236.
     */
    public static final float FIRE_STEP  =   4.0f;
    public static final float RETURN     = 236.0f;   // camera rides the return leg
    public static final float BACK       = 272.0f;
    public static final float LAND       = 290.0f;

    // ======================================================================
    //  Unit conversions
    // ======================================================================

    static final double AU_LY   = 1.5812501680078302e-05;   // ly per AU
    /**
     * Kilometres per light-year. rangeKm multiplies a position in ly by it.
     */
    static final double KM_LY   = 9.4607e12;
    static final double RSUN_LY = 7.353578487849736e-08;    // ly per solar radius

    /**
     * Indexed by star 0..6 in the same order as the Dipper arrays. The loops here assume exactly
     * seven entries.
     */
    static final double[] RADIUS_RSUN = {30, 3, 3, 1.4, 4.1, 2.4, 3.4}; // star radii in solar radii

    /** Per-star colour tint. */
    static final float[][] TINT = {
        {1.00f, 0.72f, 0.42f}, {0.92f, 0.95f, 1.00f}, {0.93f, 0.95f, 1.00f},
        {0.96f, 0.96f, 1.00f}, {0.92f, 0.94f, 1.00f}, {0.94f, 0.95f, 1.00f},
        {0.78f, 0.86f, 1.00f}};

    /** Position (ly) of star {@code i} at turn {@code c}. */
    static V star(int i, double c) {
        // The sky direction is scaled by the star's distance in ly.
        double[] u = Dipper.skyDir(i, c);
        double ly = Dipper.LY[i];
        return new V(u[0], u[1], u[2]).mul(ly);
    }

    /** Mean position of the seven stars at turn {@code c}. */
    static V centroid(double c) {
        V sum = V0;
        // Fixed at seven stars, matching RADIUS_RSUN and TINT.
        for (int i = 0; i < 7; i++) sum = sum.add(star(i, c));
        return sum.mul(1.0 / 7.0);
    }

    /** Close-up framing radius (ly) for star {@code i}. */
    static double arrayR(int i) { return Math.max(RADIUS_RSUN[i], 2) * RSUN_LY * 6; }

    // ======================================================================
    //  Fade and per-star timing
    // ======================================================================

    /** Fade-in of the space view between DISSOLVE and BACK. */
    public static float cover(float ct) {
        // Zero before DISSOLVE and from BACK onward, so the view cuts off at BACK rather than
        // fading. For example, ct 64 gives 0.5, and it is full from 70 (SPACE).
        if (ct < DISSOLVE || ct >= BACK) return 0f;
        return clampF((ct - DISSOLVE) / 12f, 0f, 1f);
    }

    /** Wake-up ramp of star {@code i}, starting at its slot in the close-up sequence. */
    static float awake(float ct, int i) {
        // Star i's ramp starts at 150 + 6i and lasts 5 ticks, so it completes before the next
        // slot. Star 2 ramps over 162..167.
        return smoothF((ct - (ARRAY + i * ARRAY_STEP)) / 5f);
    }

    /** Seconds since star {@code i} was fired, or -1 before that. */
    static float fired(float ct, int i) {
        // Star i fires at 208 + 4i and is timed at 20 ticks per second. Star 1 at ct 216 gives
        // 0.2.
        float f = FIRE + i * FIRE_STEP;
        return ct >= f ? (ct - f) / 20f : -1f;
    }

    /** Fraction of the way a fired star has travelled from its place toward
     *  Earth: 0 before firing, close to 1 by BACK. */
    static double homeward(float ct, int i) {
        float f = FIRE + i * FIRE_STEP;
        if (ct < f) return 0;
        // Keys must ascend. This holds while f + 2 < 236, which star 6 meets at 234.
        double[] t = {f, f + 2, RETURN, 256, BACK};
        // Distances are keyed in log space and undone with pow(10, …): the star's own distance, 3%
        // closer, then 20 ly, 0.02 ly, and 1e-6 ly at BACK.
        double[] y = {log(Dipper.LY[i]), log(Dipper.LY[i] * .97), log(20), log(.02), log(1e-6)};
        return 1 - pow(10, pchip(ct, t, y)) / Dipper.LY[i];
    }

    /** Earth's heliocentric position in ly. */
    static final V EARTH_U = EARTH_S.mul(AU_LY);

    /** Position (ly) of fired star {@code i} at time {@code ct}. */
    static V shotAt(float ct, int i, double c) {
        V s = star(i, c);
        // Straight line from the star (homeward 0) to Earth (homeward 1).
        return EARTH_U.add(s.sub(EARTH_U).mul(1 - homeward(ct, i)));
    }

    // ======================================================================
    //  Camera
    // ======================================================================

    /** Camera placement: frame, position, orthonormal basis and vertical field of view in degrees. */
    public record Shot(int frame, V pos, V fwd, V up, V right, double fov) {}

    static Shot shot(int frame, V pos, V look, V upHint, double fov) {
        // look must differ from pos, and upHint must not be parallel to fwd. Otherwise right has
        // zero length before norm.
        V fwd = look.sub(pos).norm();
        V right = fwd.cross(upHint).norm();
        // Up is rebuilt from right and fwd, so the basis is orthogonal even when upHint is not.
        return new Shot(frame, pos, fwd, right.cross(fwd), right, fov);
    }

    /**
     * Eased progress from a to b. a must differ from b.
     */
    static double k(float ct, double a, double b) { return smooth((ct - a) / (b - a)); }

    // Climb keys: height above the ground (log10, Earth radii) over time.
    static final double[] CLIMB_T = {DISSOLVE, 70, 78, 84, 90, SOLAR};
    /**
     * Runs from DISSOLVE to SOLAR and ends at 60 Earth radii just as the frame switches. Times
     * must ascend for pchip.
     */
    static final double[] CLIMB_H = {log(.002), log(.02), log(.4), log(2), log(12), log(60)};

    // Outbound keys: fraction of the Earth-to-Dipper distance still left.
    static final double[] OUT_T = {SOLAR, 100, 108, 118, 126, URSA};
    /**
     * 1 means still at Earth. At URSA the camera is 88% of the way to the centroid.
     */
    static final double[] OUT_LEFT = {1, .999, .8, .45, .2, .12};

    public static Shot shot(float ct, double c) {
        V cen = centroid(c);
        if (ct < SOLAR) {
            // Climb from the ground, turning from near-zenith toward the Dipper.
            double h = pow(10, pchip(ct, CLIMB_T, CLIMB_H));
            // Puts the camera h Earth radii out along L, drifted sideways by a quarter of h.
            V cam = L.mul(1 + h).add(ASIDE.mul(h * .25));
            V zenith = L.mul(10).sub(NU.mul(1.5)).norm();
            // cen is in ly while cam is in Earth radii, so only cen's direction is used.
            V look = cam.add(slerp(zenith, cen.norm(), k(ct, 70, SOLAR)));
            return shot(0, cam, look, NU, lerp(62, 56, k(ct, LOOK_DOWN, SOLAR)));
        }
        if (ct < URSA) {  // fly from Earth toward the Dipper's centre
            double dist = pchip(ct, OUT_T, OUT_LEFT);
            V cam = EARTH_U.add(cen.sub(EARTH_U).mul(1 - dist));
            return shot(2, cam, cen, NU, lerp(56, 70, k(ct, SOLAR, URSA)));
        }
        // Orbit around the Dipper's centre.
        V cenN = cen.mul(-1).norm();
        // cenN points from the centroid toward the Sun. perp is square to it and to L.
        V perp = cenN.cross(L).norm();
        // dip spans URSA..RETURN, so the orbit resumes after the close-ups and ground view at the
        // phase it would have reached.
        if (ct < ARRAY || (ct >= FIRE && ct < RETURN)) {
            double dip = lerp(-0.35, 0.35, k(ct, URSA, RETURN));
            V off = slerp(cenN.mul(-1), perp, 0.55 + dip * 0.3).mul(95).add(L.mul(22));
            V cam = cen.add(off);
            // Aims 12% of the way from the centroid toward the Sun.
            return shot(2, cam, cen.lerp(V0, 0.12), L, 64);
        }
        if (ct < ALL_AWAKE) {
            // Close-up of each star in turn as it wakes.
            int i = min((int) ((ct - ARRAY) / ARRAY_STEP), 6);
            // Linear 0..1 within the current star's slot, with no easing.
            double ka = (ct - ARRAY - i * ARRAY_STEP) / ARRAY_STEP;
            V sA = star(i, c), sN = sA.mul(-1).norm(), sP = sN.cross(L).norm();
            // At least 2 solar radii, times 6. Star 0 gets 180 solar radii expressed in ly.
            double rr = arrayR(i);
            double rise = lerp(3.2, 2.6, ka);
            V camA = sA.add(sP.mul(rr * rise)).add(sN.mul(rr * 1.6)).add(L.mul(rr * lerp(0.9, 0.6, ka)));
            return shot(2, camA, sA.add(sN.mul(rr * 0.2)), L, 58);
        }
        if (ct < FIRE) {
            // Back near the ground, looking up.
            double ka = k(ct, REFORM, FIRE);
            // Descends from 0.8 to 0.05 Earth radii above the ground over REFORM..FIRE.
            V camA = L.mul(1 + lerp(0.8, 0.05, ka)).add(ASIDE.mul(lerp(0.4, 0.02, ka)));
            V look = camA.add(L.mul(10).add(ASIDE.mul(-1)));
            return shot(0, camA, look, NU, lerp(70, 62, ka));
        }
        // Return leg: follow star 3 on its way to Earth, at a standoff that
        // shrinks with its distance from Earth.
        V sR = star(3, c);
        V host = EARTH_U.sub(sR).norm();
        V hPerp = host.cross(L).norm();
        V gate = shotAt(ct, 3, c);
        // 2% of the star's distance from Earth. The floor keeps the offsets from collapsing to
        // zero at arrival.
        double standoff = max(gate.sub(EARTH_U).len() * .02, 1e-9);
        V camR = gate.sub(host.mul(standoff)).add(hPerp.mul(standoff * .25))
                     .add(L.mul(standoff * .12));
        // Looks along the star-to-Earth direction rather than at the star.
        return shot(2, camR, camR.add(host), L, lerp(62, 74, k(ct, RETURN, BACK)));
    }

    // ======================================================================
    //  Shader inputs and labels
    // ======================================================================

    /** Passes the space shader's uniforms for time {@code ct} to {@code set}. */
    public static void spaceUniforms(float ct, float cover, float seed,
                                     double c, BiConsumer<String, float[]> set) {
        Shot s = shot(ct, c);
        double tanF = Math.tan(Math.toRadians(s.fov()) * 0.5);
        set.accept("CamFwd", s.fwd().f());
        set.accept("CamUp", s.up().f());
        set.accept("CamRight", s.right().f());
        // Camera position Earth-relative in Earth radii (eye), heliocentric in
        // AU (sun) and heliocentric in ly (unit).
        V eye;
        V sun;
        V unit;
        switch (s.frame()) {
            // Earth radii to AU, offset by Earth's heliocentric position.
            case 0 -> { eye = s.pos(); sun = EARTH_S.add(eye.mul(4.258750455597227e-05)); unit = sun.mul(AU_LY); }
            // The inverse of case 0's factor.
            case 1 -> { sun = s.pos(); eye = sun.sub(EARTH_S).mul(23481.065876628472); unit = sun.mul(AU_LY); }
            // Multiplying by the inverse of AU_LY converts ly back to AU.
            default -> { unit = s.pos(); sun = unit.mul(63241.100000000006); eye = sun.sub(EARTH_S).mul(23481.065876628472); }
        }
        set.accept("EarthRel", V0.sub(eye).f());
        set.accept("MoonRel", MOON_E.sub(eye).f());
        set.accept("EarthX", EARTH_AXES[0].f());
        set.accept("EarthY", EARTH_AXES[1].f());
        set.accept("EarthZ", EARTH_AXES[2].f());
        set.accept("SunDir", SUN_DIR.f());
        set.accept("SiteN", L.f());
        set.accept("SunRelS", V0.sub(sun).f());
        // One vec4 per planet: offset from the camera in AU, then PLANETS[j][2] scaled by the same
        // km-per-AU factor rangeKm uses.
        float[] planet = new float[PLANET_S.length * 4];
        for (int j = 0; j < PLANET_S.length; j++) {
            V rel = PLANET_S[j].sub(sun);
            planet[j * 4] = (float) rel.x();
            planet[j * 4 + 1] = (float) rel.y();
            planet[j * 4 + 2] = (float) rel.z();
            planet[j * 4 + 3] = (float) ((double) PLANETS[j][2] / 1.495978707E08);
        }
        set.accept("Planet", planet);
        set.accept("Ecliptic", ECLIPTIC_N.f());
        set.accept("SaturnPole", SATURN_POLE.f());
        set.accept("GalaxyN", GALAXY_N.f());
        set.accept("ToCentre", TO_CENTRE.f());
        // Stars and fired stars relative to the camera, in ly.
        float[] st = new float[28], tint = new float[28], sh = new float[28];
        for (int i = 0; i < 7; i++) {
            V rel = star(i, c).sub(unit);
            st[i * 4] = (float) rel.x();
            st[i * 4 + 1] = (float) rel.y();
            st[i * 4 + 2] = (float) rel.z();
            st[i * 4 + 3] = (float) (RADIUS_RSUN[i] * RSUN_LY);
            tint[i * 4] = TINT[i][0];
            tint[i * 4 + 1] = TINT[i][1];
            tint[i * 4 + 2] = TINT[i][2];
            tint[i * 4 + 3] = awake(ct, i);
            V relSh = shotAt(ct, i, c).sub(unit);
            sh[i * 4] = (float) relSh.x();
            sh[i * 4 + 1] = (float) relSh.y();
            sh[i * 4 + 2] = (float) relSh.z();
            sh[i * 4 + 3] = fired(ct, i);
        }
        set.accept("Stars", st);
        set.accept("Tints", tint);
        set.accept("Shots", sh);
        // On the outbound leg, faces the centroid. Once firing starts, faces back toward the Sun.
        // Otherwise uses the camera's forward.
        V head = s.frame() == 2 && ct < URSA ? centroid(c).norm()
               : (ct >= FIRE ? centroid(c).mul(-1).norm() : s.fwd());
        set.accept("Heading", head.f());
        // Tangent of half the vertical fov, seconds, seed, cover.
        set.accept("S0", new float[] {(float) tanF, ct / 20f, seed, cover});
        // Earth flag is 1 in any frame other than the light-year frame.
        set.accept("S1", new float[] {s.frame() == 2 ? 0f : 1f,       // earth
            Math.max(window(ct, 84, 100, 124, 130), window(ct, 234, 238, 270, 273)),  // travel
            clampF((ct - DISSOLVE) / 12f, 0f, 1f),
            0.2727f});
        set.accept("S2", new float[] {0.004650467f,
            window(ct, 66, 72, 88, 96),      // lock
            window(ct, 192, 196, 208, 209),  // reform
            s.frame()});
        set.accept("S3", new float[] {3.9531255e-06f, 1.5812502e-05f, 0f, 0f});
    }

    public record Tag(String name, String detail, V rel) {}

    public static List<Tag> tags(float ct, double c) {
        Shot s = shot(ct, c);
        List<Tag> out = new ArrayList<>();
        V eye = switch (s.frame()) {
            // Same Earth radii to AU to ly chain as spaceUniforms, giving a position in ly.
            case 0 -> EARTH_S.add(s.pos().mul(4.258750455597227e-05)).mul(AU_LY);
            case 1 -> s.pos().mul(AU_LY);
            default -> s.pos();
        };
        // Ends at 135, so labels stay 5 ticks past URSA.
        boolean space = ct >= SOLAR && ct < 135f;   // star labels shown on the way out
        if (space) for (int i = 0; i < 7; i++)
            out.add(new Tag(Dipper.NAMES[i], Dipper.GREEK[i] + " UMa · " + String.format(Locale.ROOT, "%.0f LY", Dipper.LY[i]),
                star(i, c).sub(eye)));
        // The Sun relative to the camera, in ly. Added only from URSA until 135.
        if (s.frame() == 2 && space && ct >= URSA) out.add(new Tag("SOL", "TARGET · SOL-3", V0.sub(eye)));
        return out;
    }

    /** Heads-up readout, km: camera distance from Earth, or from the Sun in the light-year frame. */
    public static double rangeKm(float ct, double c) {
        Shot s = shot(ct, c);
        return switch (s.frame()) {
            // 6371 km per Earth radius.
            case 0 -> s.pos().len() * 6371.0;
            case 1 -> s.pos().sub(EARTH_S).len() * 1.495978707E08;
            // Measured from the Sun, not Earth.
            default -> s.pos().len() * KM_LY;
        };
    }
}
