/*
 * Computes the whole camera trip, and every animated shader value, as plain functions of a
 * scenario clock ct, with no GL calls. Positions live in three nested frames: Earth radii with
 * Earth at the origin, AU with the Sun at the origin, and thousands of light-years (kly) with the
 * galactic centre at the origin. cam() derives the other two positions from whichever frame a
 * phase flies in. camera() picks a phase from the timeline marks and interpolates log10 distances
 * through control nodes with pchip; several phases start exactly where the previous one ended.
 * spaceUniforms, gunUniforms and rayUniforms push the results by name into a caller-supplied sink,
 * and tags and rangeKm derive labels and a range readout from the same camera.
 */
package dev.aek.shootingstardemo.client.fx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The trip, as pure numbers.
 *
 * Nothing here calls GL. The shaders receive the trajectory as uniform values; the
 * trajectory itself is decided here and only here.
 */
public final class StarPath {
    private StarPath() {}

    /**
     * Immutable 3-vector used for positions and directions in all three frames; every operation
     * returns a new V.
     */
    public record V(double x, double y, double z) {
        public V add(V o) {
            return new V(x + o.x, y + o.y, z + o.z);
        }

        public V sub(V o) {
            return new V(x - o.x, y - o.y, z - o.z);
        }

        public V mul(double k) {
            return new V(x * k, y * k, z * k);
        }

        public double dot(V o) {
            return x * o.x + y * o.y + z * o.z;
        }

        public V cross(V o) {
            return new V(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
        }

        public double len() {
            return Math.sqrt(dot(this));
        }

        public V norm() {
            double l = len();
            // A vector shorter than 1e-300 comes back unchanged, so normalising a zero vector
            // yields the zero vector instead of NaNs.
            return l < 1e-300 ? this : mul(1.0 / l);
        }

        /**
         * k = 0 gives this, k = 1 gives o, and k outside 0..1 extrapolates along the same line.
         */
        public V lerp(V o, double k) {
            return add(o.sub(this).mul(k));
        }

        /**
         * Narrowed to float only for the uniform sink; the doubles stay in use for all path math.
         */
        float[] f() {
            return new float[] {(float) x, (float) y, (float) z};
        }
    }

    // ==== timeline ====================================================

    public static final float DISSOLVE = 58f;
    /**
     * SPACE is a fixed 72, while SOLAR and every later mark chain from DISSOLVE, so the marks
     * resolve to SOLAR 126, GALAXY 170, TURN 204, APPROACH 214, GUN 238, CHARGE 290, CHARGE_CLOSE
     * 301, FIRE 314, FLASH 318, CHASE_S 324, CHASE_E 327, FLAT_IN 331, FLAT_HOLD 333, GLINT 342,
     * IMPACT 352.
     */
    public static final float SPACE = 72f; // orbit begins
    public static final float SOLAR = DISSOLVE + 68f; // solar system begins
    public static final float GALAXY = SOLAR + 44f; // galaxy begins
    public static final float TURN = GALAXY + 34f; // swing the orbiter round
    public static final float APPROACH = TURN + 10f; // fall through the galaxy
    public static final float GUN = APPROACH + 24f; // inside the gun
    public static final float CHARGE = GUN + 52f; // the asset commits
    public static final float CHARGE_CLOSE = CHARGE + 11f; // turn onto the slug
    /**
     * FIRE hangs off CHARGE, not CHARGE_CLOSE, so CHARGE_CLOSE must stay before FIRE or
     * gunCamera's last phase would only begin after the shot.
     */
    public static final float FIRE = CHARGE + 24f; // launch — the gun dark
    public static final float FLASH = FIRE + 4f; // afterglow reveals the flight
    public static final float CHASE_S = FIRE + 10f; // let it pull away
    public static final float CHASE_E = FIRE + 13f; // point straight at it
    public static final float FLAT_IN = FIRE + 17f; // drop to the picture plane
    public static final float FLAT_HOLD = FIRE + 19f; // …and hold
    public static final float GLINT = FIRE + 28f; // impact, far away
    public static final float IMPACT = GLINT + 10f;

    // ==== constants ===================================================

    static final double KM_ER = 6371.0, KM_AU = 1.495_978_707e8, KM_KLY = 9.460_7e15;
    /**
     * ER_AU and AU_KLY are the factors cam() uses to step from Earth radii to AU and from AU to
     * kly; KM_KLY is kilometres per thousand light-years.
     */
    static final double ER_AU = KM_ER / KM_AU;
    static final double AU_KLY = KM_AU / KM_KLY;
    /**
     * Straight up at the site: siteE() places the site at L on a unit Earth, and the climb, the
     * Saturn line and the gun axis all run along it; NU and EU are the site's north and east.
     */
    public static final V L = new V(0, 1, 0);
    static final V NU = new V(0, 0, -1), EU = new V(1, 0, 0);

    static final double SITE_LAT = 36.1, SITE_LON = -112.1;
    /**
     * Computed here, after L, NU and EU, because static fields initialise in textual order.
     */
    static final V[] EARTH_AXES = earthAxes();

    /**
     * Unit vector lifted 38° from the NU/EU plane toward L; EARTH_S is its negative, so Earth sits
     * exactly 1 AU from the Sun.
     */
    static final V SUN_DIR = L.mul(Math.sin(Math.toRadians(38.0))).add(
                    EU.mul(-0.64).add(NU.mul(-0.77)).norm().mul(Math.cos(Math.toRadians(38.0))))
            .norm();
    static final V ASIDE = EU.mul(0.80).add(NU.mul(0.50)).norm();

    /**
     * Moon centre 60.3 Earth radii from Earth, in frame 0.
     */
    static final V MOON_E = L.mul(-0.75).add(EU.mul(-0.40).add(NU.mul(0.53)))
            .norm()
            .mul(60.3);
    static final double MOON_R = 0.2727;
    static final V EARTH_S = SUN_DIR.mul(-1);

    /**
     * Normal to the plane holding the Sun–Earth line and L, so a path out along L from Earth stays
     * in the plane where planets() lays out the orbits.
     */
    static final V ECLIPTIC_N = EARTH_S.cross(L).norm();
    /**
     * Distance along L from Earth at which the path crosses Saturn's orbit radius (see
     * saturnAlong).
     */
    static final double SATURN_D = saturnAlong();
    /**
     * Saturn sits on the climb line, nudged 0.001 AU along -EU so the camera passes beside it
     * rather than through it.
     */
    static final V SATURN_S =
            EARTH_S.add(L.mul(SATURN_D)).add(EU.mul(-0.001));
    static final V SATURN_POLE = L.mul(0.42).add(NU.mul(0.90)).norm();
    static final double SUN_R = 695_700.0 / KM_AU;

    /**
     * Each row holds name, orbit radius in AU, body radius in km, and angle in degrees from the
     * Earth direction. The order is load-bearing: planets(), spaceUniforms and tags index 2 as
     * Earth, 4 as Jupiter, 5 as Saturn and 7 as Neptune.
     */
    static final Object[][] PLANETS = {
        {"MERCURY", 0.387, 2440.0, 118.0},
        {"VENUS", 0.723, 6052.0, -64.0},
        {"EARTH", 1.000, 6371.0, 0.0},
        {"MARS", 1.524, 3390.0, 152.0},
        {"JUPITER", 5.203, 69911.0, -118.0},
        {"SATURN", 9.537, 58232.0, 0.0},
        {"URANUS", 19.19, 25362.0, 76.0},
        {"NEPTUNE", 30.07, 24622.0, -150.0}
    };
    static final V[] PLANET_S = planets();

    /**
     * Galactic pole, tilted 42° from the NU/EU plane toward L.
     */
    static final V GALAXY_N = L.mul(Math.sin(Math.toRadians(42.0)))
            .add(EU.mul(0.35).add(NU.mul(0.94)).norm().mul(Math.cos(Math.toRadians(42.0))))
            .norm();
    /**
     * The (-0.90 EU + 0.30 NU) direction with its GALAXY_N part removed, so the direction to the
     * core lies in the galactic plane.
     */
    static final V TO_CENTRE = EU.mul(-0.90).add(NU.mul(0.30))
            .sub(GALAXY_N.mul(GALAXY_N.dot(EU.mul(-0.90).add(NU.mul(0.30))))).norm();

    /**
     * The Sun sits 26.4 kly from the centre, in the plane, on the side away from TO_CENTRE.
     */
    static final V SUN_G = TO_CENTRE.mul(-26.4);
    static final double GUN_D = 58.0;
    /**
     * The gun sits GUN_D = 58 kly from the Sun, straight along L.
     */
    static final V GUN_G = SUN_G.add(L.mul(GUN_D));

    static final V GUN_Z = L;
    /**
     * GUN_Y is GALAXY_N with its L part removed, and GUN_X is their cross product, so the three
     * gun axes are orthonormal.
     */
    static final V GUN_Y = GALAXY_N.sub(L.mul(GALAXY_N.dot(L))).norm();
    static final V GUN_X = GUN_Y.cross(GUN_Z);
    static final V ARRIVE_LOCAL = new V(0.37, -0.74, 0.56).norm();
    /**
     * ARRIVE is unit length because fromGun rotates a normalised vector through orthonormal axes.
     */
    static final V ARRIVE = fromGun(ARRIVE_LOCAL);
    /**
     * Direction from the gun to the galactic centre, in gun-local coordinates.
     */
    static final V CENTRE_LOCAL = toGun(GUN_G.mul(-1).norm());

    /**
     * Vantage point 45 kly out from the gun along ARRIVE; the galaxy phase ends here and the
     * approach starts from it.
     */
    static final V WHOLE = GUN_G.add(ARRIVE.mul(45.0));

    // ==== textures ====================================================

    /** sampler uniform -> asset, multi-tap entries joined with '+'. */
    public static final Map<String, String> SAMPLERS = new LinkedHashMap<>();

    static {
        SAMPLERS.put("EarthDay", "moonfall/earth_day.jpg");
        SAMPLERS.put(
                "EarthAux",
                "moonfall/earth_lights.jpg+moonfall/earth_clouds.jpg+moonfall/earth_height.jpg");
        SAMPLERS.put("MoonColor", "moonfall/moon_color.jpg");
        SAMPLERS.put("MilkyWay", "moonfall/milky_way.jpg");
        SAMPLERS.put("MilkyTop", "shooting_star/milky_way_top.jpg");
        SAMPLERS.put("Planets", "shooting_star/planets.jpg");
        SAMPLERS.put("Rings", "shooting_star/saturn_ring.jpg");
    }

    public static final String[] TEXTURES = {
        "EarthDay", "EarthAux", "MoonColor", "MilkyWay", "MilkyTop", "Planets", "Rings"
    };

    // ==== camera ======================================================

    /** A camera whose metres are tiny near the ground and enormous beyond Earth. */
    public record Cam(V e, V s, V g, V fwd, V up, V right, double fov, int frame) {
        /** Project a point (camera-relative, any frame) to {u, v} in screen units, depth. */
        public double[] project(V rel) {
            // Depth along fwd; points at or behind the eye return null.
            double z = rel.dot(fwd);
            if (z <= 1e-12) return null;
            double t = Math.tan(Math.toRadians(fov) * 0.5);
            // Both axes divide by the vertical half-angle tangent, so v = ±1 at the top and bottom
            // edges and u is not aspect-corrected; e.g. fov 60 gives t ≈ 0.577, so a point 1 unit
            // right at depth 2 has u ≈ 0.87.
            return new double[] {rel.dot(right) / (z * t), rel.dot(up) / (z * t), z};
        }
    }

    /**
     * pos, look and the result share the frame given by frame: 0 means Earth radii, 1 AU, and
     * anything else kly.
     */
    static Cam cam(int frame, V pos, V look, V upHint, double fov) {
        V e, s, g;
        switch (frame) {
            case 0 -> {
                e = pos;
                // Earth-radius offset scaled into AU and added to Earth's heliocentric position,
                // then the same step from AU into kly.
                s = EARTH_S.add(e.mul(ER_AU));
                g = SUN_G.add(s.mul(AU_KLY));
            }
            case 1 -> {
                s = pos;
                e = s.sub(EARTH_S).mul(1.0 / ER_AU);
                g = SUN_G.add(s.mul(AU_KLY));
            }
            default -> {
                g = pos;
                s = g.sub(SUN_G).mul(1.0 / AU_KLY);
                e = s.sub(EARTH_S).mul(1.0 / ER_AU);
            }
        }
        V fwd = look.sub(pos).norm();
        // right is fwd × upHint and up is right × fwd, giving a right-handed orthonormal basis; an
        // upHint parallel to the view normalises to zero vectors.
        V right = fwd.cross(upHint).norm();
        return new Cam(e, s, g, fwd, right.cross(fwd), right, fov, frame);
    }

    /**
     * Phases in order: the climb before SOLAR, the solar system before GALAXY, the galaxy
     * pull-back before TURN, the swing until APPROACH, then the fall to the gun until FIRE, after
     * which chase() takes over.
     */
    public static Cam camera(float ct) {
        if (ct >= FIRE) return chase(ct);
        if (ct < SOLAR) {
            // Height in Earth radii above the site; pchip holds the first node before DISSOLVE,
            // i.e. 1.6e-3 radii, about 10 km.
            double h = Math.pow(10.0, pchip(ct, CLIMB_T, CLIMB_H));
            V pos = siteE().add(L.mul(h)).add(ASIDE.mul(h * 0.35));
            // Gaze moves from the site to Earth's centre as log10 h runs from -1.3 to 0.6; e.g. h
            // = 0.6 gives (−0.22 + 1.3)/1.9 ≈ 0.57, which smooths to 0.60.
            double turn = smooth((Math.log10(h) + 1.3) / 1.9);
            V look = siteE().lerp(V0, turn);
            // The up hint stays NU; fov holds 62 until SPACE, then eases to 56 by ct 122.
            return cam(
                    0,
                    pos,
                    look,
                    NU.lerp(L, 0.0),
                    lerp(62, 56, smooth((ct - SPACE) / 50.0)));
        }
        if (ct < GALAXY) {
            // Distance from Earth along L in AU; the middle nodes bracket SATURN_D so the flight
            // passes Saturn between SOLAR+13 and SOLAR+20.
            double d = Math.pow(10.0, pchip(ct, SOLAR_T, SOLAR_D));
            double rise = smooth((ct - 150.0) / 20.0);
            double close = smooth((ct - SOLAR) / 12.0);
            // The hard-coded 0.002101… AU equals 0.35 × 141 Earth radii, and SOLAR_D's first node
            // 0.006047… equals (1 + 141) Earth radii, which together make the climb's final
            // position.
            V side = ASIDE.mul(0.002101693349837231 * (1.0 - close)).add(EU.mul(0.0006 * close));
            side = side.mul(1.0 - rise);
            // From ct 150 over 20 units, the sidestep fades out and the camera rises off the
            // ecliptic by 0.7 × d.
            V pos = EARTH_S.add(L.mul(d)).add(side).add(ECLIPTIC_N.mul(d * 0.7 * rise));
            // Over 128–142 the backward view turns from Earth toward the Sun.
            V back = slerp(EARTH_S.sub(pos).norm(), pos.mul(-1).norm(), smooth((ct - 128.0) / 14.0));
            // follow rises over 139–142 and falls over 146–151, briefly turning to Saturn and
            // widening the fov by up to 8.
            double follow = smooth((ct - 139.0) / 3.0) * (1.0 - smooth((ct - 146.0) / 5.0));
            V dir = slerp(back, SATURN_S.sub(pos).norm(), follow);
            V up = NU.lerp(ECLIPTIC_N, rise).norm();
            return cam(1, pos, pos.add(dir), up, lerp(56, 60, smooth((ct - 140.0) / 30.0)) + 8 * follow);
        }
        if (ct < TURN) {
            // Re-evaluates the solar phase just before GALAXY, so this phase starts from wherever
            // it left the camera.
            Cam end = camera(GALAXY - 0.001f);
            V from = end.g.sub(SUN_G).norm();

            // Cloned so overwriting node 0 with the live start distance never alters the shared
            // GALAXY_D.
            double[] ds = GALAXY_D.clone();
            ds[0] = log(end.g.sub(SUN_G).len());
            double dist = Math.pow(10.0, pchip(ct, GALAXY_T, ds));
            double k = smooth((ct - GALAXY) / 30.0);
            V dir = slerp(from, WHOLE.norm(), k);
            // The focus slides from the Sun to the galactic centre as log10 dist runs from 0.3 to
            // 1.7, i.e. about 2 to 50 kly.
            double centre = smooth((Math.log10(dist) - 0.3) / 1.4);
            V focus = SUN_G.lerp(V0, centre);
            // The last GALAXY_D node is |WHOLE| and k is 1 by TURN, so the camera ends on WHOLE
            // once the focus has reached the centre.
            V pos = focus.add(dir.mul(dist));
            return cam(2, pos, focus, end.up.lerp(GALAXY_N, centre).norm(), lerp(60, 58, k));
        }
        if (ct < APPROACH) {
            double turn = smooth((ct - TURN) / (APPROACH - TURN));
            // Parked at WHOLE, the gaze turns 85% of the way from the galactic centre toward the
            // gun.
            V look = WHOLE.add(slerp(WHOLE.mul(-1).norm(), GUN_G.sub(WHOLE).norm(), turn * 0.85));
            return cam(2, WHOLE, look, GALAXY_N, lerp(58, 50, turn));
        }
        double[] ds = APPROACH_D.clone();
        // ARRIVE is unit length, so the first distance becomes 45 kly, not APPROACH_D's 35, and
        // position at APPROACH equals WHOLE.
        ds[0] = log(WHOLE.sub(GUN_G).len());
        double left = Math.pow(10.0, pchip(ct, APPROACH_T, ds));
        double k = smooth((ct - APPROACH) / (GUN - APPROACH));

        // aim equals the swing's final gaze, so the look direction carries over without a jump.
        V aim = slerp(WHOLE.mul(-1).norm(), GUN_G.sub(WHOLE).norm(), 0.85);
        // The camera falls toward the gun along ARRIVE down to 2e-6 kly, and pchip holds that from
        // GUN until FIRE.
        V pos = GUN_G.add(ARRIVE.mul(left));
        V end = slerp(ARRIVE.mul(-1), GUN_G.mul(-1).norm(), 0.35);

        // Over the first 10 units the gaze turns from aim to end; up blends toward GUN_Y and fov
        // narrows 50 to 40.
        V look = pos.add(slerp(aim, end, smooth((ct - APPROACH) / 10.0)));
        return cam(2, pos, look, GALAXY_N.lerp(GUN_Y, k).norm(), lerp(50, 40, k));
    }

    /** Fly the asset down: let it leave, point at it, then drop under it. */
    static Cam chase(float ct) {
        // aside scales with distance in every branch, so the target stays about 4° off L (|aside|
        // ≈ 0.0695) while the distance shrinks.
        V aside = EU.mul(0.06).add(NU.mul(0.035));
        // The fov holds at 64 until FLASH, then widens to 80 by ct 332.
        double fov = lerp(64, 80, smooth((ct - FLASH) / 14.0));

        if (ct < CHASE_S) {
            // Starts GUN_D kly from the Sun, next to the gun, and falls toward SUN_G; the final
            // 2e-6 kly is about 126 AU, matching the next branch's first node.
            double g = Math.pow(10.0, pchip(ct, CHASE_G_T, CHASE_G_D));
            V pos = SUN_G.add(L.mul(g)).add(aside.mul(g));
            return cam(2, pos, SUN_G, NU, fov);
        }
        if (ct < CHASE_E) {
            // AU from Earth, from 126 down to 4.2e-3 AU, which is about 98 Earth radii, the next
            // branch's first node.
            double s = Math.pow(10.0, pchip(ct, CHASE_S_T, CHASE_S_D));
            V pos = EARTH_S.add(L.mul(s)).add(aside.mul(s));
            return cam(1, pos, EARTH_S, NU, fov);
        }
        // Earth radii above the site, falling to 1.4 by FLAT_IN and to 0.08 by GLINT, then held.
        double h = Math.pow(10.0, pchip(ct, CHASE_E_T, CHASE_E_D));
        V pos = siteE().add(L.mul(h)).add(aside.mul(h));
        return cam(0, pos, siteE(), NU, fov);
    }

    static final double[] CLIMB_T = {DISSOLVE, SPACE, 90.0, 100.0, 108.0, 118.0, SOLAR};
    static final double[] CLIMB_H = {
        log(1.6e-3), log(8e-3), log(0.6), log(2.4), log(4.2), log(40.0), log(141.0)
    };
    static final double[] SOLAR_T = {SOLAR, SOLAR + 10, SOLAR + 13, SOLAR + 20, SOLAR + 24, SOLAR + 32, GALAXY};
    static final double[] SOLAR_D = {
        log(0.006047425646948062), log(9.9), log(SATURN_D - 1.5e-3), log(SATURN_D + 6e-3),
        log(10.6), log(38.0), log(88.0)
    };
    static final double[] GALAXY_T = {GALAXY, GALAXY + 6, GALAXY + 11, GALAXY + 21, GALAXY + 27, TURN};
    static final double[] GALAXY_D = {
        log(1.73e-6), log(3e-4), log(0.15), log(10.0), log(50.0), log(WHOLE.len())
    };
    static final double[] APPROACH_T = {APPROACH, APPROACH + 6, APPROACH + 14, APPROACH + 20, GUN};
    static final double[] APPROACH_D = {log(35.0), log(14.0), log(0.8), log(4e-3), log(2e-6)};
    static final double[] CHASE_G_T = {FIRE, FLASH, FLASH + 2, FLASH + 4, CHASE_S};
    static final double[] CHASE_G_D = {log(GUN_D), log(57.6), log(18.0), log(0.300), log(2e-6)};
    static final double[] CHASE_S_T = {CHASE_S, CHASE_S + 1.5, CHASE_S + 2, CHASE_E};
    static final double[] CHASE_S_D = {log(126.0), log(10.5), log(9.9), log(4.2e-3)};
    static final double[] CHASE_E_T = {CHASE_E, FLAT_IN, GLINT};
    static final double[] CHASE_E_D = {log(98.0), log(1.4), log(0.080)};

    /** Scenario clock to the uniforms every space shader declares. */
    public static void spaceUniforms(float ct, float cover, float seed, BiConsumer<String, float[]> out) {
        // One camera() call feeds everything. Each *Rel vector is target minus camera, in the
        // target's own units: Earth radii for EarthRel, MoonRel, SiteRel and ThreadRel; AU for
        // SunRelS and Planet; kly for CentreRel, SunRelG and GunRel.
        Cam c = camera(ct);
        double tan = Math.tan(Math.toRadians(c.fov) * 0.5);
        boolean chase = ct >= FIRE;
        out.accept("CamFwd", c.fwd.f());
        out.accept("CamUp", c.up.f());
        out.accept("CamRight", c.right.f());
        out.accept("EarthRel", V0.sub(c.e).f());
        out.accept("MoonRel", MOON_E.sub(c.e).f());
        out.accept("SiteRel", siteE().sub(c.e).f());
        out.accept("ThreadRel", siteE().sub(c.e).f());
        out.accept("EarthX", EARTH_AXES[0].f());
        out.accept("EarthY", EARTH_AXES[1].f());
        out.accept("EarthZ", EARTH_AXES[2].f());
        out.accept("SunDir", SUN_DIR.f());
        out.accept("SunRelS", V0.sub(c.s).f());
        // Four floats per planet: xyz relative to the camera in AU, then the body radius converted
        // from km to AU.
        float[] planets = new float[PLANET_S.length * 4];
        for (int i = 0; i < PLANET_S.length; i++) {
            V rel = PLANET_S[i].sub(c.s);
            planets[i * 4] = (float) rel.x;
            planets[i * 4 + 1] = (float) rel.y;
            planets[i * 4 + 2] = (float) rel.z;
            planets[i * 4 + 3] = (float) ((double) PLANETS[i][2] / KM_AU);
        }
        out.accept("Planet", planets);
        out.accept("Ecliptic", ECLIPTIC_N.f());
        out.accept("SaturnPole", SATURN_POLE.f());
        out.accept("CentreRel", V0.sub(c.g).f());
        out.accept("SunRelG", SUN_G.sub(c.g).f());
        out.accept("GalaxyN", GALAXY_N.f());
        out.accept("ToCentre", TO_CENTRE.f());
        out.accept("GunRel", GUN_G.sub(c.g).f());

        // The laser reaches GUN_D in the galaxy frame; otherwise 1e9.
        double laserEnd = c.frame == 2 ? GUN_D : 1e9;
        // Outside the chase, Earth fades out from 128 to 136.
        float earth = 1.0F - smoothF((ct - (chase ? IMPACT + 8 : SPACE + 56)) / 8.0F);
        // During the chase, Earth fades in from 326 to 329 instead.
        if (chase) earth = smoothF((ct - CHASE_E + 1) / 3.0F);
        // Orbit lines fade in over 136–152 and out over 176–184.
        float orbits = chase ? 0.0F : window(ct, SPACE + 64, SPACE + 80, GALAXY + 6, GALAXY + 14);
        float disc = chase ? window(ct, FIRE, FIRE + 2, FIRE + 7, FIRE + 11) : smoothF((ct - (GALAXY + 10)) / 10.0F);
        // The floor of 1e-12 keeps the log finite when the camera sits on SUN_G.
        double far = Math.max(c.g.sub(SUN_G).len(), 1e-12);
        // 0 within 4 kly of the Sun and 1 beyond 28 kly, smoothed in log distance; e.g. far ≈ 10.6
        // kly (the geometric mean) gives 0.5.
        float outside = (float) smooth((log(far) - log(4.0)) / (log(28.0) - log(4.0)));

        // travel ramps over 214–220; beacon over 190–198.
        float travel = chase ? 1.0F : smoothF((ct - APPROACH) / 6.0F);
        float beacon = chase ? 0.0F : smoothF((ct - (GALAXY + 20)) / 8.0F);

        // The tan term is the same scale Cam.project uses; ct/20 is a slow shader clock.
        out.accept("S0", new float[] {(float) tan, ct / 20.0F, seed, cover});
        out.accept("S1", new float[] {earth, orbits, disc, outside});
        out.accept(
                "S2",
                new float[] {travel, chase ? 1.0F : 0.0F, dissolve(ct), (float) MOON_R});
        out.accept(
                "S3",
                new float[] {(float) SUN_R, beacon, chase ? chaseHeat(ct) : 0.0F, laser(ct)});
        // Slot 1 is 0 at FIRE and grows by 1 per 20 units, with -1 before the shot.
        out.accept(
                "S4",
                new float[] {
                    (float) Math.min(laserEnd, 1e9),
                    chase ? (ct - FIRE) / 20.0F : -1.0F,
                    flat(ct),
                    (float) c.frame
                });
        // Ramps from 0 at FLAT_IN to 1 at GLINT (331 to 342).
        out.accept(
                "S5",
                new float[] {clampF((ct - FLAT_IN) / 11.0F, 0.0F, 1.0F), 0.0F, 0.0F, 0.0F});
    }

    /** Progress of the dissolve into space, 0 to 1. */
    public static float dissolve(float ct) {
        // e.g. ct 65 gives (65 − 58)/14 = 0.5.
        return clampF((ct - DISSOLVE) / (SPACE - DISSOLVE), 0.0F, 1.0F);
    }

    public static float cover(float ct) {
        // Zero before DISSOLVE, from GLINT on, and while the gun scene shows (GUN to FLASH).
        if (ct < DISSOLVE || ct >= GLINT || (ct >= GUN && ct < FLASH)) return 0.0F;

        // Full from FLASH to GLINT; before GUN it follows dissolve(), which is already 1 after
        // SPACE.
        return ct >= FLASH ? 1.0F : dissolve(ct);
    }

    /** Whether the gun scene is on screen. */
    public static boolean gun(float ct) {
        // The same window that cover() blanks, 238 to 318.
        return ct >= GUN && ct < FLASH;
    }

    public static float flat(float ct) {
        if (ct < FLAT_IN || ct >= GLINT) return 0.0F;
        // Eases in over FLAT_IN to FLAT_HOLD (331–333) and stays at 1 until GLINT drops it to 0.
        return smoothF((ct - FLAT_IN) / 2.0F);
    }

    /** The laser lock shows until the shot. */
    static float laser(float ct) {
        return ct >= FIRE ? 0.0F : 1.0F;
    }

    /** Heat of the asset during the final descent. */
    static float chaseHeat(float ct) {
        // 0 until 329, 1 by 334.
        return smoothF((ct - CHASE_E - 2.0F) / 5.0F);
    }

    // ==== labels ======================================================

    public record Tag(String name, String detail, V rel, double radius) {}

    /** World-space labels for the current frame. */
    public static List<Tag> tags(float ct) {
        // Each Tag's rel and radius use the named body's frame (Earth radii, AU or kly), with
        // radius 0 for a point label; the list is empty from FIRE on.
        Cam c = camera(ct);
        List<Tag> out = new ArrayList<>();
        if (ct < FIRE) {
            if (ct < SOLAR + 6) out.add(new Tag("TARGET", "LASER LOCK", siteE().sub(c.e), 0.0));
            if (ct >= SPACE + 28 && ct < SOLAR + 4) {
                out.add(new Tag("EARTH", "6,371 KM", V0.sub(c.e), 1.0));
                out.add(new Tag("MOON", "384,400 KM", MOON_E.sub(c.e), MOON_R));
            }

            // Saturn is labelled from 138 to 184, spanning the pass the SOLAR_D nodes fly.
            if (ct >= SOLAR + 12 && ct < GALAXY + 14)
                out.add(
                        new Tag(
                                "SATURN",
                                "9.5 AU",
                                PLANET_S[5].sub(c.s),
                                (double) PLANETS[5][2] / KM_AU));
            if (ct >= SOLAR + 24 && ct < GALAXY + 14) {
                out.add(new Tag("SOL", "G2V", V0.sub(c.s), SUN_R));
                out.add(new Tag("EARTH", "1 AU", PLANET_S[2].sub(c.s), 0.0));
                out.add(new Tag("JUPITER", "5.2 AU", PLANET_S[4].sub(c.s), 0.0));
                out.add(new Tag("NEPTUNE", "30 AU", PLANET_S[7].sub(c.s), 0.0));
            }
            if (ct >= GALAXY + 20 && ct < GALAXY + 44) {
                out.add(new Tag("SOL", "26,400 LY TO CORE", SUN_G.sub(c.g), 0));
                out.add(new Tag("MILKY WAY", "100,000 LY", V0.sub(c.g), 50));
            }
            if (ct >= GALAXY + 28) out.add(new Tag("SS-01", "RAILGUN · 58,000 LY", GUN_G.sub(c.g), 0));
        }
        return out;
    }

    /** Straight-line distance to the subject, in kilometres. */
    public static double rangeKm(float ct) {
        // e.g. at DISSOLVE the camera is 1.6e-3 radii up and 0.35 × that aside, both
        // perpendicular, so about 1.06 × 1.6e-3 × 6371 ≈ 10.8 km.
        Cam c = camera(ct);
        // Galaxy frame measures to the Sun; frames 0 and 1 both measure to the site through e.
        if (c.frame == 2) return c.g.sub(SUN_G).len() * KM_KLY;
        return c.e.sub(siteE()).len() * KM_ER;
    }

    // ==== the gun =====================================================

    static V fromGun(V local) {
        return GUN_X.mul(local.x).add(GUN_Y.mul(local.y)).add(GUN_Z.mul(local.z));
    }

    static V toGun(V shared) {
        // Dot products with the orthonormal gun axes invert fromGun exactly.
        return new V(shared.dot(GUN_X), shared.dot(GUN_Y), shared.dot(GUN_Z));
    }

    static V siteE() {
        // Site on the unit Earth in frame 0; EARTH_AXES rotate the planet so the site sits
        // straight up along L.
        return L;
    }

    /** Camera in the gun's local frame; writes the field of view to fov[0]. */
    public static V[] gunCamera(float ct, double[] fov) {
        // Gun-local units, with the muzzle at (0,0,-18) as rayUniforms reports; branches switch at
        // 256, 278, 290 and 301. Returns {pos, fwd, up, right} and writes the fov in degrees to
        // fov[0], so callers pass a one-element array; local +y is GUN_Y.
        V up = new V(0, 1, 0);
        V pos, look;
        double f;
        if (ct < GUN + 18) {
            double k = smooth((ct - GUN) / 18.0);
            double e = easeOut(clamp((ct - GUN) / 18.0));
            V side = new V(1, 0, 0).mul(lerp(0, 6, k));
            // Eased-out fall along ARRIVE_LOCAL from 120 to 34 units while drifting up to 6 units
            // along x.
            pos = ARRIVE_LOCAL.mul(lerp(120, 34, e)).add(side);
            V toGun = new V(0, 0, -2.5).sub(pos).norm();
            // The look sits 16–22% of the way from the gun body toward the galactic centre.
            look = pos.add(slerp(toGun, CENTRE_LOCAL, lerp(0.22, 0.16, k)));
            f = lerp(40, 46, k);
        } else if (ct < CHARGE - 12) {
            double k = smooth((ct - (GUN + 18)) / 22.0);
            // Dolly along the barrel, z from 4 to -9, over 256–278.
            pos = new V(lerp(-3.4, -3.0, k), lerp(1.6, 1.1, k), lerp(4.0, -9.0, k));
            look = pos.add(new V(0.42, lerp(-0.34, -0.20, k), -1.0));
            f = lerp(58, 52, k);
        } else if (ct < CHARGE) {
            double k = smooth((ct - (CHARGE - 12)) / 12.0f);
            double a = Math.toRadians(lerp(-38, 10, k));
            // Arc of radius 14 around x = 0, z = 9, swinging from -38° to 10°.
            pos = new V(Math.sin(a) * 14.0, lerp(5.5, 3.6, k), 9.0 + Math.cos(a) * 14.0);
            look = new V(lerp(-1.5, -0.4, k), lerp(-0.5, 0.1, k), lerp(4.0, 2.0, k));
            f = 54;
        } else if (ct < CHARGE_CLOSE) {
            double k = smooth((ct - CHARGE) / 11.0f);
            pos = new V(lerp(2.9, 2.4, k), lerp(1.9, 1.5, k), lerp(-18.2, -16.9, k));
            look = new V(lerp(0.3, 0.0, k), lerp(0.2, 0.1, k), lerp(-2.0, -6.0, k));
            f = lerp(46, 40, k);
        } else {
            double k = smooth((ct - CHARGE_CLOSE) / 13.0);
            // Recoil pulse, zero at FIRE, peaking near 0.4 units after it at about 1.14, then
            // decaying; it pushes the camera back and widens the fov by up to about 5.7.
            double kick = ct >= FIRE ? Math.exp(-(ct - FIRE) * 0.6) * (1.0 - Math.exp(-(ct - FIRE) * 6.0)) * 1.6 : 0.0;
            V at = new V(0, 0, -18);
            V from = new V(-0.88, -0.22, 0.42).norm().mul(lerp(9.0, 6.6, k) + kick);
            pos = at.add(from).add(new V(0, 0, lerp(-0.8, 0.0, k)));
            look = at.add(new V(0, 0, lerp(0.6, 0.2, k)));
            f = lerp(34, 27, k) + kick * 5.0;
        }
        fov[0] = f;
        V fwd = look.sub(pos).norm();
        V right = fwd.cross(up).norm();
        return new V[] {pos, fwd, right.cross(fwd), right};
    }

    /** Charge level of the gun, 0 to 1. */
    public static float charge(float ct) {
        // 0 until 291, full at 310, the moment implode() starts.
        return clampF((ct - CHARGE - 1) / 19.0F, 0.0F, 1.0F);
    }

    /** Brief collapse of the charge just before firing. */
    public static float implode(float ct) {
        // Rises over 310–312.5, holds until FIRE, then drops to 0.
        return ct >= FIRE ? 0.0F : smoothF((ct - (CHARGE_CLOSE + 9)) / 2.5F);
    }

    /**
     * The camera is gun-local, but CentreRel and SunRelG are galaxy-frame kly offsets from the
     * gun, so the gun axes go along to relate the two.
     */
    public static void gunUniforms(float ct, float seed, BiConsumer<String, float[]> out) {
        double[] fov = new double[1];
        V[] cam = gunCamera(ct, fov);
        out.accept("CamPos", cam[0].f());
        out.accept("CamFwd", cam[1].f());
        out.accept("CamUp", cam[2].f());
        out.accept("CamRight", cam[3].f());
        out.accept("GunX", GUN_X.f());
        out.accept("GunY", GUN_Y.f());
        out.accept("GunZ", GUN_Z.f());
        out.accept("CentreRel", V0.sub(GUN_G).f());
        out.accept("SunRelG", SUN_G.sub(GUN_G).f());
        out.accept("GalaxyN", GALAXY_N.f());
        out.accept("ToCentre", TO_CENTRE.f());
        float fired = (ct >= FIRE) ? (ct - FIRE) / 20.0F : -1.0F;
        // reveal ramps over 238–248, awake over 250–270.
        float reveal = smoothF((ct - GUN) / 10.0F);
        float awake = smoothF((ct - (GUN + 12)) / 20.0F);
        out.accept("S0", new float[] {(float) Math.tan(Math.toRadians(fov[0]) * 0.5), ct / 20.0F, seed, implode(ct)});
        out.accept("S1", new float[] {charge(ct), fired, reveal, awake});
    }

    public static void rayUniforms(float ct, BiConsumer<String, float[]> out) {
        double[] fov = new double[1];
        V[] cam = gunCamera(ct, fov);

        out.accept("CamPos", cam[0].f());
        out.accept("CamFwd", cam[1].f());
        out.accept("CamUp", cam[2].f());
        out.accept("CamRight", cam[3].f());
        // Direction from the gun to the galactic centre, rotated into gun-local coordinates.
        out.accept("KeyDir", toGun(V0.sub(GUN_G).norm()).f());
        out.accept("Muzzle", new float[] {0, 0, -18});

        float fired = (ct >= FIRE) ? (ct - FIRE) / 20.0F : -1.0F;
        // fired grows 0.05 per unit, so one unit after FIRE the flash is exp(-0.45) ≈ 0.64.
        float flash = fired < 0 ? 0.0F : (float) Math.exp(-fired * 9.0);
        // At full implode the glow and charge fall to 15%.
        float drained = 1.0F - 0.85F * implode(ct);

        out.accept(
                "R0",
                new float[] {
                    (float) Math.tan(Math.toRadians(fov[0]) * 0.5),
                    smoothF((ct - GUN) / 10.0F) * 0.9F * drained,
                    flash,
                    charge(ct) * drained
                });
    }

    // ==== math helpers ================================================
    static final V V0 = new V(0, 0, 0);

    /**
     * Builds a site-up basis in a planet frame from latitude and longitude, then returns the
     * rotation columns that send the site to L, local north to NU and east to EU.
     */
    private static V[] earthAxes() {
        double a = Math.toRadians(SITE_LAT), o = Math.toRadians(SITE_LON);
        V site = new V(Math.cos(a) * Math.sin(o), Math.sin(a), Math.cos(a) * Math.cos(o));
        V north =
                new V(-Math.sin(a) * Math.sin(o), Math.cos(a), -Math.sin(a) * Math.cos(o));
        V east = north.cross(site).norm();
        V ex = L.mul(site.x).add(NU.mul(north.x)).add(EU.mul(east.x));
        V ey = L.mul(site.y).add(NU.mul(north.y)).add(EU.mul(east.y));
        V ez = L.mul(site.z).add(NU.mul(north.z)).add(EU.mul(east.z));
        return new V[] {ex, ey, ez};
    }

    /**
     * Larger root of |EARTH_S + tL|² = 90.954369, which equals 9.537², Saturn's orbit radius in
     * PLANETS.
     */
    private static double saturnAlong() {
        double b = EARTH_S.dot(L);
        double c = EARTH_S.dot(EARTH_S) - 90.95436900000001;
        return -b + Math.sqrt(b * b - c);
    }

    /**
     * Non-fixed planets go in the ecliptic plane at their table angle from the Earth direction;
     * Earth and Saturn reuse EARTH_S and SATURN_S so labels and uniforms match the flight path.
     */
    private static V[] planets() {
        V toEarth = EARTH_S.norm();
        V across = ECLIPTIC_N.cross(toEarth).norm();
        V[] out = new V[PLANETS.length];
        for (int i = 0; i < PLANETS.length; i++) {
            if (i == 2) out[i] = EARTH_S;
            else if (i == 5) out[i] = SATURN_S;
            else {
                double r = (double) PLANETS[i][1];
                double a = Math.toRadians((double) PLANETS[i][3]);
                out[i] =
                        toEarth.mul(Math.cos(a) * r).add(across.mul(Math.sin(a) * r));
            }
        }
        return out;
    }

    /** PCHIP (Fritsch-Carlson): cubic-Hermite through the control nodes, never
     * overshooting. Outside the range of {@code xs} the end values are held.
     * */
    static double pchip(double t, double[] xs, double[] ys) {
        // Needs xs strictly increasing, the same length as ys, and at least two nodes; the node
        // values here are log10, so the curve changes distance by steady factors.
        int n = xs.length;
        if (t <= xs[0]) return ys[0];
        if (t >= xs[n - 1]) return ys[n - 1];
        // The end checks above bound t strictly inside, so this scan stops with i at most n − 2.
        int i = 0;
        while (t > xs[i + 1]) i++;
        double[] d = new double[n], m = new double[n - 1];
        // Secant slopes are recomputed on every call; the cost is linear in the node count.
        for (int j = 0; j < n - 1; j++) m[j] = (ys[j + 1] - ys[j]) / (xs[j + 1] - xs[j]);
        d[0] = m[0];
        d[n - 1] = m[n - 2];
        for (int j = 1; j < n - 1; j++) {
            // A sign change or flat secant pins the tangent to 0, which keeps extrema at nodes and
            // avoids dividing by a zero slope below.
            if (m[j - 1] * m[j] <= 0) {
                d[j] = 0;
                continue;
            }
            double w1 = 2 * (xs[j + 1] - xs[j]) + (xs[j] - xs[j - 1]);
            double w2 = (xs[j + 1] - xs[j]) + 2 * (xs[j] - xs[j - 1]);
            // Weighted harmonic mean of neighbouring slopes, which stays between them when both
            // share a sign.
            d[j] = (w1 + w2) / (w1 / m[j - 1] + w2 / m[j]);
        }
        // Standard cubic Hermite basis on the local parameter s in 0..1.
        double h = xs[i + 1] - xs[i], s = (t - xs[i]) / h, s2 = s * s, s3 = s2 * s;
        return (2 * s3 - 3 * s2 + 1) * ys[i]
                + (s3 - 2 * s2 + s) * h * d[i]
                + (-2 * s3 + 3 * s2) * ys[i + 1]
                + (s3 - s2) * h * d[i + 1];
    }

    static double log(double x) {
        // Base 10: every control-node table is in log10, and callers undo it with Math.pow(10, …).
        return Math.log10(x);
    }

    static double lerp(double a, double b, double k) {
        return a + (b - a) * k;
    }

    static double smooth(double x) {
        x = Math.max(0.0, Math.min(1.0, x));
        // Clamped smoothstep: 0 and 1 at the ends, 0.5 at 0.5, with zero slope at both ends.
        return x * x * (3 - 2 * x);
    }

    static float smoothF(float x) {
        return (float) smooth(x);
    }

    static double clamp(double x) {
        return Math.max(0.0, Math.min(1.0, x));
    }

    static double easeOut(double k) {
        // Cubic ease-out, fast start and gentle stop; the caller clamps k first.
        return 1 - Math.pow(1 - k, 3);
    }

    static float clampF(float x, float lo, float hi) {
        return Math.max(lo,  Math.min(hi, x));
    }

    static float window(float t, float in0, float in1, float out0, float out1) {
        // A ramp up over in0..in1 times a ramp down over out0..out1; the .001 floor keeps
        // zero-length ramps from dividing by zero.
        return clampF((t - in0) / Math.max(in1 - in0, .001F), 0, 1) * (1 - clampF((t - out0) / Math.max(out1 - out0, .001F), 0, 1));
    }

    static V slerp(V a, V b, double k) {
        // Assumes unit inputs; the clamp keeps acos in domain against rounding.
        double dot = Math.max(-1.0, Math.min(1.0, a.dot(b)));
        double theta = Math.acos(dot) * k;
        V rel = b.sub(a.mul(dot));
        // When b is parallel or opposite to a there is no rotation plane, so a comes back
        // unchanged.
        if (rel.len() < 1e-9) return a;
        return a.mul(Math.cos(theta)).add(rel.norm().mul(Math.sin(theta)));
    }
}
