/*
 * Computes, from one float clock, the camera and the shader inputs for a scripted sequence: a
 * climb from an Earth site, a cruise to Jupiter, a needle spun round a ring track, its release,
 * and a Bezier flight back to an Earth descent. shot picks a per-phase builder by comparing the
 * clock with the timeline constants. Each builder returns a Shot holding world vectors in one of
 * three frames, plus local camera coordinates and the basis that maps them. spaceUniforms,
 * mechUniforms, tags and rangeKm each call shot and convert its frame into positions relative to
 * the Sun, Earth or Jupiter. The geometry is static state derived from StarPath when the class
 * initialises.
 */
package dev.aek.shootingstardemo.client.fx;

import static dev.aek.shootingstardemo.client.fx.StarPath.NU;
import static dev.aek.shootingstardemo.client.fx.StarPath.V0;
import static dev.aek.shootingstardemo.client.fx.StarPath.clamp;
import static dev.aek.shootingstardemo.client.fx.StarPath.clampF;
import static dev.aek.shootingstardemo.client.fx.StarPath.lerp;
import static dev.aek.shootingstardemo.client.fx.StarPath.log;
import static dev.aek.shootingstardemo.client.fx.StarPath.slerp;
import static dev.aek.shootingstardemo.client.fx.StarPath.smooth;
import static dev.aek.shootingstardemo.client.fx.StarPath.smoothF;
import static dev.aek.shootingstardemo.client.fx.StarPath.window;

import dev.aek.shootingstardemo.client.fx.StarPath.V;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Camera path and shader uniforms for the Gungnir sequence, driven by the
 * clock Ct shared with {@link StarPath}.
 */
public final class GungnirPath {

	// ---- timeline ----
	public static final float MARK      =   9f;
	/**
	 * Phase boundaries on the clock, in ascending order; shot, the uniform functions and tags
	 * compare ct against them, so moving one shifts every branch that reads it.
	 */
	public static final float EVAC      =  31f;
	public static final float ASCENT    =  44f;
	public static final float DISSOLVE  =  50f;
	public static final float SPACE     =  62f;
	public static final float SOLAR     =  84f;
	public static final float JUPITER   = 110f;
	public static final float RING      = 124f;
	public static final float LOAD      = 146f;
	public static final float LOCK      = 160f;
	public static final float SPIN      = 168f;
	static final float WIDE             = 202f;
	static final float CHASE            = 226f;
	public static final float RELEASE   = 252f;
	public static final float FLIGHT    = 256f;
	static final float SWING           = 262f;
	static final float SWUNG           = 265f;
	static final float BELT_IN         = 266f;
	static final float BELT_OUT        = 277f;
	static final float EARTHWARD       = 282f;
	public static final float ENTRY     = 290f;
	public static final float BACK      = 300f;
	public static final float IMPACT    = 322f;

	/**
	 * Whole laps the needle makes between SPIN and RELEASE; laps, lapTime and angularSpeed all
	 * scale by it.
	 */
	public static final int LAPS        = 7;
	static final double HANDOFF_ER = 300.0;

	/** Samplers reused or extra for this episode. */
	public static final Map<String, String> SAMPLERS = new LinkedHashMap<>();
	static {
		// The StarPath entries are copied first so that the removal and the added Jupiter texture
		// apply on top; LinkedHashMap keeps StarPath's order, and a key StarPath already held
		// would keep its slot with the new value.
		SAMPLERS.putAll(StarPath.SAMPLERS);
		SAMPLERS.remove("MilkyTop");
		SAMPLERS.put("Jupiter", "shooting_star/jupiter.jpg");
	}

	// ---- frames ----
	/** Jupiter frame: origin at Jupiter's centre, pole along ecliptic north. */
	static final V JUP_S = StarPath.PLANET_S[4];
	static final V POLE_J = StarPath.ECLIPTIC_N.norm();
	/**
	 * Unit vector from Jupiter toward the Sun, which sits at V0 in the heliocentric frame.
	 */
	static final V SUN_J = V0.sub(JUP_S).norm();
	// Breech direction: the sunward direction in Jupiter's equatorial plane,
	// turned 40° to the side where the ring's U axis leans toward Earth.
	static final V BREECH_UP = breechUp();
	/**
	 * Static fields initialise top to bottom, so BREECH_UP must stay below JUP_S, POLE_J and
	 * SUN_J, and RV, RU and everything built from ringPoint must stay below BREECH_UP, or breechUp
	 * and ringPoint would read null fields; RU, RV and POLE_J form an orthonormal triad because
	 * breechUp returns a unit vector in the equatorial plane.
	 */
	static final V RV = BREECH_UP.mul(-1);
	static final V RU = POLE_J.cross(BREECH_UP).norm();
	/**
	 * Ring angle of the breech: ringPoint(-π/2) is RU·0 + RV·(-RING_R), which equals
	 * BREECH_UP·1.22, and tangent there is RU, so the track runs along RU at the breech.
	 */
	static final double BREECH = -Math.PI / 2;
	/**
	 * Camera bearings from Jupiter's centre: APPROACH_J is used by cruise and arrival, LAPS_J by
	 * farLaps.
	 */
	static final V APPROACH_J = SUN_J.mul(.50).add(POLE_J.mul(.34))
			.add(RV.mul(-.66)).add(RU.mul(.28)).norm();
	static final V LAPS_J = SUN_J.mul(.75).add(POLE_J.mul(.45))
			.add(RV.mul(-.30)).add(RU.mul(-.35)).norm();
	/**
	 * Moon position in the Earth-radii coordinates of frame 0, compared with the camera's offset
	 * from Earth in spaceUniforms and tags.
	 */
	static final V MOON_G = StarPath.L.mul(60.2).add(StarPath.ASIDE.mul(.95));

	static double spinK(double ct) {
		// Fraction of the spin from SPIN to RELEASE, clamped so it holds still outside that span;
		// ct=210 gives (210-168)/84 = .5.
		return clamp((ct - SPIN) / (RELEASE - SPIN));
	}

	/** Laps completed by the needle at clock ct. */
	public static double laps(double ct) {
		// Eased with exponent 2.2 so the needle starts slowly; ct=210 gives 7·.5^2.2 ≈ 1.52 laps,
		// and RELEASE gives all 7.
		return LAPS * Math.pow(spinK(ct), 2.2);
	}

	/** Inverse monotone phase clock: {@code laps(lapTime(n))=n}. */
	public static double lapTime(int n) {
		// Solves laps for the clock with the 1/2.2 root; n=1 gives 168 + 84·(1/7)^0.4545 ≈ 202.7,
		// and n=LAPS gives RELEASE; the identity holds only for n in 0..LAPS, because laps is
		// clamped.
		return SPIN + (RELEASE - SPIN) * Math.pow(n / (double) LAPS, 1 / 2.2);
	}

	static double needleAngle(double ct) {
		// Each whole lap adds 2π, so the needle is back at the breech whenever laps passes an
		// integer.
		return BREECH + laps(ct) * Math.PI * 2;
	}

	static double angularSpeed(double ct) {
		double k = spinK(ct);
		// Zero before SPIN and from RELEASE on, where the clamped k stops changing.
		if (k <= 0 || k >= 1) return 0;
		// Derivative of needleAngle in radians per clock unit; at k=.5 it is 2π·7·2.2·.5^1.2/84 ≈
		// .50.
		return LAPS * Math.PI * 2 * 2.2 * Math.pow(k, 1.2) / (RELEASE - SPIN);
	}

	/** Distance the needle has travelled along the track, km. */
	static double trackKm(double ct) {
		if (ct < SPIN) return 0;
		double k = spinK(ct);
		// Cubic in k: 288 km at RELEASE and 36 km at k=.5.
		return 288.0 * k * k * k;
	}

	static double trackSpeed(double ct) {
		double k = spinK(ct);
		if (k <= 0 || k >= 1) return 0;
		// Derivative of trackKm per clock unit (3·288 = 864); like angularSpeed it is zero outside
		// the spin.
		return 864.0 * k * k / (RELEASE - SPIN);
	}

	/** Needle offset along the track while it is loaded, until LOCK. */
	static double loadZ(double ct) {
		if (ct >= LOCK) return 0;
		// k runs 0..1 over LOAD..LOCK, so the offset goes from -1.7 to 0, moving fastest near LOCK
		// because of 1-k²; before LOAD the clamp holds it at -1.7.
		double k = clamp((ct - LOAD) / (LOCK - LOAD));
		return -1.7 * (1 - k * k);
	}

	static final double RJ_KM = 69_911;
	/**
	 * Equals RJ_KM divided by the 1.495978707E08 km per AU used below; spaceUniforms multiplies by
	 * its reciprocal, 2139.83, to return to Jupiter radii.
	 */
	static final double RJ_AU = 0.00046732617030490934;
	static final double RING_R = 1.22; // Jupiter radii
	static final double RING_MINOR = 0.0042; // tube radius, Jupiter radii
	static final double HOOP_KM = 0.8; // spacing of the track hoops, km
	static final double HOOPS = 360;
	/**
	 * Ring axes sent to the space shader as JupX and JupZ; JUP_Z is -RV, which is BREECH_UP.
	 */
	static final V JUP_X = RU;
	static final V JUP_Z = RV.mul(-1);

	/** Sunward direction in Jupiter's equatorial plane, turned 40° toward the Earth side. */
	static V breechUp() {
		// Removes the pole component of the Sun direction; side is then the in-plane
		// perpendicular.
		V sunward = SUN_J.sub(POLE_J.mul(SUN_J.dot(POLE_J))).norm();
		V side = POLE_J.cross(sunward).norm();
		V earth = StarPath.EARTH_S.sub(JUP_S).norm();
		double turn = Math.toRadians(40);
		// Tries +40° and then -40°, keeping the first candidate whose POLE_J×cand (the vector RU
		// will become) points toward Earth; if neither does, it falls back to the unturned sunward
		// direction.
		for (double sign : new double[]{1, -1}) {
			var cand = sunward.mul(Math.cos(turn)).add(side.mul(Math.sin(turn) * sign)).norm();
			if (POLE_J.cross(cand).dot(earth) > 0) return cand;
		}
		return sunward;
	}

	static V inPlane(V v) {
		// Projects v onto Jupiter's equatorial plane and scales it to unit length.
		return v.sub(POLE_J.mul(v.dot(POLE_J))).norm();
	}

	// ---- Bezier from the breech to the Earth handoff point ----
	static V ringPoint(double a) {
		// Ring circle of radius RING_R in Jupiter radii, with the angle measured from RU toward
		// RV.
		return RU.mul(RING_R * Math.cos(a)).add(RV.mul(RING_R * Math.sin(a)));
	}
	static V tangent(double a) {
		// Unit direction of ringPoint's derivative, pointing toward increasing angle.
		return RU.mul(-Math.sin(a)).add(RV.mul(Math.cos(a)));
	}
	/**
	 * Curve start: the breech point, scaled from Jupiter radii to AU by RJ_AU and moved to
	 * Jupiter's heliocentric position.
	 */
	static final V B0 = JUP_S.add(ringPoint(BREECH).mul(RJ_AU));
	// HANDOFF_ER Earth radii above the surface, in AU
	static final V B3 = StarPath.EARTH_S.add(StarPath.L.mul(0.012818838871347653));
	/**
	 * B1 leaves along RU, the ring tangent at the breech, so the flight starts in the direction
	 * the needle was moving; both inner handles scale with the chord B0→B3.
	 */
	static final V B1 = B0.add(RU.mul(B3.sub(B0).len() * .34));
	/**
	 * B2 sits on the site normal L; when 30% of the chord exceeds B3's own offset along L, the
	 * curve arrives moving along -L, the direction flight uses for the descent.
	 */
	static final V B2 = StarPath.EARTH_S.add(StarPath.L.mul(B3.sub(B0).len() * .30));
	static final V FLIGHT_UP = POLE_J.add(StarPath.ASIDE.mul(.6)).norm();

	static V bezier(double u) {
		double a = 1 - u;
		// Cubic Bernstein form: u=0 returns B0 and u=1 returns B3.
		return B0.mul(a * a * a).add(B1.mul(3 * a * a * u)).add(B2.mul(3 * a * u * u)).add(B3.mul(u * u * u));
	}

	static V bezierTangent(double u) {
		double a = 1 - u;
		// Normalised derivative of bezier, so the factor 3 has no effect; at u=0 it points along
		// B1-B0, which is RU.
		return B1.sub(B0).mul(3 * a * a).add(B2.sub(B1).mul(6 * a * u)).add(B3.sub(B2).mul(3 * u * u)).norm();
	}

	// ============================================================
	// CONTROL TABLES
	// ============================================================

	static final double[] FLIGHT_T = {256, 258, 262, 268, 276, 282};
	/**
	 * Bezier parameter u against the clock: it stays under 2e-5 until 258, so the needle lingers
	 * near the breech, then it runs to 1 at EARTHWARD, where B3 is reached and flight switches to
	 * the descent.
	 */
	static final double[] FLIGHT_U = { 0, 2e-5, .004, .20, .93, 1 };
	/**
	 * Heights in Earth radii stored as logs; descentH interpolates them with StarPath.pchip and
	 * raises 10 to the result. The table starts at 300, the HANDOFF_ER height of B3, at EARTHWARD
	 * and ends at BACK.
	 */
	static final double[] DESCENT_T = {282, 283.5, 284.5, 286, 287.5, 289, 290, 295, 300};
	static final double[] DESCENT_H = {
			log(300), log(110), log(68), log(54), log(10),
			log(.6), log(.0175), log(.011), log(.0075)};
	/**
	 * Basis for shots whose local coordinates are already world coordinates.
	 */
	static final V[] IDENTITY = {new V(1, 0, 0), new V(0, 1, 0), new V(0, 0, 1)};
	/**
	 * Climb height in Earth radii over DISSOLVE..SOLAR, interpolated over logs like the descent.
	 */
	static final double[] CLIMB_T = {50, 62, 68, 74, 80, 84};
	static final double[] CLIMB_H = {log(.0016), log(.012), log(.4), log(2.4), log(16), log(60)};
	/**
	 * A frame-0 offset of 61 L + 18 ASIDE Earth radii, converted to AU with the same factor
	 * scenePos uses. The climb reaches exactly that offset at SOLAR (h=60 gives L·61 + ASIDE·18),
	 * so the cut from frame 0 to frame 1 keeps the camera in place.
	 */
	static final V P_SOLAR = StarPath.EARTH_S.add(
			StarPath.L.mul(61.0).add(StarPath.ASIDE.mul(18.0))
					.mul(4.258750455597227e-05));
	static final double D_SOLAR = P_SOLAR.sub(JUP_S).len();
	/**
	 * Cruise distance from Jupiter in AU; it starts at D_SOLAR, so cruise at SOLAR puts the camera
	 * on P_SOLAR.
	 */
	static final double[] CRUISE_T = {84, 88, 94, 100, 106, 110};
	static final double[] CRUISE_D = {
			log(D_SOLAR), log(D_SOLAR * .96), log(2.5), log(.4), log(.02),
			log(0.008411871065488368)};
	/**
	 * Arrival distance from Jupiter's centre in Jupiter radii, ending at 141, where arrival hands
	 * over to its eased close-in.
	 */
	static final double[] ARRIVE_T = {110, 116, 124, 136, 141};
	static final double[] ARRIVE_D = {
			log(14), log(6), log(3.9), log(3.3), log(3.1)};

	/** Height above the surface in Earth radii during the descent. */
	static double descentH(double ct) {
		return Math.pow(10, StarPath.pchip(ct, DESCENT_T, DESCENT_H));
	}

	private GungnirPath() {}

	/** Camera state; frame 0 is Earth radii, 1 heliocentric AU, 2 Jupiter radii. */
	public record Shot(int frame, V pos, V fwd, V up, V right, double fov,
			/** 0 plain, 1 Jupiter frame, 2 ring track, 3 flight. */
			int mode,
			/** Origin and basis (local→world) of the local camera coordinates. */
			V origin, V[] basis, double unit,
			V camL, V fwdL, V upL, V rightL) {}

	static V toWorld(V[] b, V v) {
		return b[0].mul(v.x()).add(b[1].mul(v.y())).add(b[2].mul(v.z()));
	}

	static V toLocal(V[] b, V v) {
		return new V(v.dot(b[0]), v.dot(b[1]), v.dot(b[2]));
	}

	/**
	 * The camera is built in a local frame: fwd comes from the look point, right = fwd×upHint and
	 * up = right×fwd, so an up hint parallel to fwd gives a degenerate right. World position is
	 * origin + basis·camLocal scaled by unit, which lets camLocal be in km while pos stays in the
	 * frame's units. Both sets are stored: the space shader reads the world vectors and the
	 * mechanism shader the local ones.
	 */
	static Shot localShot(int frame, int mode, V origin, V[] basis, double unit,
			V camLocal, V lookLocal, V upHintLocal, double fov) {
		V fwdLocal = lookLocal.sub(camLocal).norm();
		V right = fwdLocal.cross(upHintLocal).norm();
		V up = right.cross(fwdLocal);
		V pos = origin.add(toWorld(basis, camLocal).mul(unit));
		return new Shot(frame, pos,
				toWorld(basis, fwdLocal), toWorld(basis, up), toWorld(basis, right), fov,
				mode, origin, basis, unit, camLocal, fwdLocal, up, right);
	}

	/**
	 * Local equals world here: identity basis, unit 1, mode 0.
	 */
	static Shot plainShot(int frame, V pos, V look, V upHint, double fov) {
		V fwd = look.sub(pos).norm();
		V right = fwd.cross(upHint).norm();
		return new Shot(frame, pos, fwd, right.cross(fwd), right, fov,
				0, V0, IDENTITY, 1, pos, fwd, right.cross(fwd), right);
	}

	/** Track basis at a ring angle: y outward, z along the track. */
	static V[] trackBasis(double angle) {
		V fwd = tangent(angle);
		V up = ringPoint(angle).norm();
		// x = up×fwd completes the frame, with y outward from Jupiter and z along the track.
		return new V[]{up.cross(fwd).norm(), up, fwd};
	}

	/** Basis with z along the flight direction and y as close to FLIGHT_UP as possible. */
	static V[] flightBasis(V fwd) {
		// Removes the fwd component of FLIGHT_UP; when less than 1e-3 of it remains, POLE_J is
		// used instead.
		V up = FLIGHT_UP.sub(fwd.mul(FLIGHT_UP.dot(fwd)));
		if (up.len() < 1e-3) up = POLE_J.sub(fwd.mul(POLE_J.dot(fwd)));
		up = up.norm();
		return new V[]{up.cross(fwd).norm(), up, fwd};
	}

	static double k(float ct, double a, double b) {
		// Eased progress of ct from a to b, through StarPath.smooth.
		return smooth((ct - a) / (b - a));
	}

	/** Camera for clock ct. */
	public static Shot shot(float ct) {
		// Climb: the camera sits on the site normal L at height h Earth radii above the surface,
		// drifting sideways by .3h. pitch moves the look point from the site toward Earth's centre
		// as log10 h goes from -1.3 to .6, roughly h from .05 to 4.
		if (ct < SOLAR) {
			double h = Math.pow(10, StarPath.pchip(ct, CLIMB_T, CLIMB_H));
			V pos = StarPath.L.add(StarPath.L.mul(h)).add(StarPath.ASIDE.mul(h * .3));
			double pitch = smooth((Math.log10(h) + 1.3) / 1.9);
			return plainShot(0, pos, StarPath.L.lerp(V0, pitch), NU,
					lerp(62, 54, k(ct, 62, 84)));
		}
		// Each later test runs only when the earlier ones fail, so each builder covers the span
		// from the previous boundary up to its own.
		if (ct < JUPITER) return cruise(ct);
		if (ct < LOAD) return arrival(ct);
		if (ct < SPIN) return load(ct);
		if (ct < WIDE) return chase(ct, false);
		if (ct < CHASE) return farLaps(ct);
		if (ct < RELEASE) return chase(ct, true);
		if (ct < FLIGHT) return release(ct);
		return flight(ct);
	}

	/** Cruise from the solar view toward Jupiter; the look turns from Earth to Jupiter. */
	static Shot cruise(float ct) {
		double d = Math.pow(10, StarPath.pchip(ct, CRUISE_T, CRUISE_D));
		V fromSolar = P_SOLAR.sub(JUP_S).norm();
		// The bearing from Jupiter turns from P_SOLAR's side to APPROACH_J over 92..108 while the
		// distance shrinks along CRUISE_D; the look turns from Earth to Jupiter over 85..93.
		V dir = slerp(fromSolar, APPROACH_J, smooth((ct - 92) / 16));
		V pos = JUP_S.add(dir.mul(d));
		V toEarth = StarPath.EARTH_S.sub(pos).norm();
		V toJup = JUP_S.sub(pos).norm();
		V look = slerp(toEarth, toJup, k(ct, 85, 93));
		return plainShot(1, pos, pos.add(look), POLE_J.lerp(NU, .3).norm(),
				lerp(56, 46, k(ct, 86, 110)));
	}

	/** Approach to the ring, ending close to the breech. */
	static Shot arrival(float ct) {
		V bracket = ringPoint(BREECH);
		// Before 141 the camera follows ARRIVE_D around Jupiter's centre, its look point sliding
		// from the centre toward 32% of the breech position.
		if (ct < 141) {
			double d = Math.pow(10, StarPath.pchip(ct, ARRIVE_T, ARRIVE_D));
			V dir = slerp(APPROACH_J, APPROACH_J.add(RU.mul(.35)).norm(),
					k(ct, 110, 141));
			V pos = dir.mul(d);
			V look = bracket.mul(.32 * k(ct, 118, 141));
			return localShot(2, 1, V0, IDENTITY, 1, pos, look, POLE_J,
					lerp(44, 52, k(ct, 110, 141)));
		}
		// Evaluates the first branch just before 141 (one level of recursion) and eases from that
		// camera to a point just behind, outside and above the breech, so the join at 141 has no
		// jump; u = k^2.2 keeps the early motion small.
		Shot prev = arrival(141f - .01f);
		double u = Math.pow(k(ct, 141, 146), 2.2);
		V post = bracket.add(tangent(BREECH).mul(-.004))
				.add(bracket.norm().mul(.0035)).add(POLE_J.mul(.0012));
		V pos = prev.camL().lerp(post, u);
		V look = prev.camL().add(prev.fwdL()).lerp(bracket, smooth(k(ct, 141, 144)));
		return localShot(2, 1, V0, IDENTITY, 1, pos, look,
				POLE_J.lerp(bracket.norm(), u).norm(), lerp(52, 64, u));
	}

	/** Camera at the breech from LOAD through LOCK to SPIN. */
	static Shot load(float ct) {
		// Local coordinates are km in the track basis at the breech: x across, y outward, z along
		// the track.
		V[] b = trackBasis(BREECH);
		V origin = ringPoint(BREECH);
		double unit = 1 / RJ_KM; // one kilometre in Jupiter radii
		V pos, look;
		double fov;
		// Both branches meet at LOCK with pos (.046, .024, .60), look (0, -.012, -.20) and fov 58,
		// so the cut is seamless; after LOCK a cubic ease-out pulls the camera back to (.130,
		// .060, .95) by SPIN.
		if (ct < LOCK) {
			double e = k(ct, LOAD, LOCK);
			pos = new V(lerp(.052, .046, e), lerp(.030, .024, e), lerp(.64, .60, e));
			look = new V(0, lerp(-.020, -.012, e), lerp(-.50, -.20, e));
			fov = lerp(50, 58, e);
		} else {
			double e = 1 - Math.pow(1 - k(ct, LOCK, SPIN), 3);
			pos = new V(lerp(.046, .130, e), lerp(.024, .060, e), lerp(.60, .95, e));
			look = new V(0, lerp(-.012, -.15, e), lerp(-.20, -.20, e));
			fov = lerp(58, 60, e);
		}
		return localShot(2, 2, origin, b, unit, pos, look, new V(0, 1, 0), fov);
	}

	/** Camera riding with the needle during the spin. */
	static Shot chase(float ct, boolean late) {
		// The basis follows needleAngle, so the local camera stays fixed beside the needle while
		// the world view circles the ring.
		double angle = needleAngle(ct);
		V[] b = trackBasis(angle);
		V origin = ringPoint(angle);
		double unit = 1 / RJ_KM;
		V pos, look;
		double fov;
		if (!late) {
			double e = k(ct, SPIN, WIDE);
			pos = new V(lerp(.100, .085, e), lerp(.045, .032, e), lerp(-.42, -.30, e));
			look = new V(lerp(0, .010, e), lerp(-.25, -.40, e), lerp(.6, 1.2, e));
			fov = lerp(58, 68, e);
		} else {
			double e = k(ct, CHASE, RELEASE);
			pos = new V(lerp(.070, .050, e), lerp(.030, .022, e), lerp(-.24, -.16, e));
			look = new V(0, lerp(-.45, -.60, e), lerp(1.2, 2.0, e));
			// Squaring e pushes most of the widening toward 94° late in the run-up to RELEASE.
			fov = lerp(70, 94, e * e);
		}
		return localShot(2, 2, origin, b, unit, pos, look, new V(0, 1, 0), fov);
	}

	/** Wide view of the whole ring during the middle laps. */
	static Shot farLaps(float ct) {
		// Wide shot from 7.4 to 6.6 Jupiter radii out, its bearing swinging from LAPS_J toward RU,
		// aimed just below the centre.
		double e = k(ct, WIDE, CHASE);
		V dir = slerp(LAPS_J, LAPS_J.add(RU.mul(.30)).norm(), e);
		V pos = dir.mul(lerp(7.4, 6.6, e));
		V look = POLE_J.mul(-.05);
		return localShot(2, 1, V0, IDENTITY, 1, pos, look, POLE_J, lerp(46, 44, e));
	}

	/** Release: camera beside the breech with a short kick. */
	static Shot release(float ct) {
		V bracket = ringPoint(BREECH);
		// u rises from 0 at rate 5, and kick = e^(-.9t)·u peaks and then fades; at t=.5, u≈.918
		// and kick≈.585, moving the camera .0117 Jupiter radii along -RU and widening fov to about
		// 62.7.
		double u = 1 - Math.exp(-(ct - RELEASE) * 5);
		double kick = Math.exp(-(ct - RELEASE) * .9) * u;
		V pos = bracket.add(RU.mul(-.16 - kick * .020)).add(POLE_J.mul(.035))
				.add(RV.mul(-.075));
		V look = bracket.add(RU.mul(.90));
		return localShot(2, 1, V0, IDENTITY, 1, pos, look, POLE_J, 58 + kick * 8);
	}

	static Shot flight(float ct) {
		V pos, fwd;
		int frame;
		double unit;
		// Before EARTHWARD the needle rides the Bezier in heliocentric AU; afterwards it falls
		// straight down -L at descentH in Earth radii; in both cases the local units are km.
		if (ct < EARTHWARD) {
			double u = StarPath.pchip(ct, FLIGHT_T, FLIGHT_U);
			pos = bezier(u);
			fwd = bezierTangent(u);
			frame = 1;
			unit = 1 / 1.495978707E08; // one kilometre in AU
		} else {
			double h = descentH(ct);
			pos = StarPath.L.mul(1 + h);
			fwd = StarPath.L.mul(-1);
			frame = 0;
			unit = 1 / 6371.0; // one kilometre in Earth radii
		}
		V[] b = flightBasis(fwd);

		V pos2, look2;
		double fov2;
		if (ct < SWING) {
			// Look between the needle and Jupiter.
			double e = k(ct, FLIGHT, SWING);
			pos2 = new V(lerp(.42, .30, e), lerp(.16, .12, e), lerp(1.25, 1.45, e));
			// Jupiter's direction from the needle in the flight basis; the km scaling has no
			// effect after norm, and w blends from 45% down to 20% toward it.
			V fromCam = toLocal(b, JUP_S.sub(pos).mul(1.495978707E08)).norm();
			V a = new V(0, 0, -.25).sub(pos2).norm();
			double w = lerp(.45, .20, e);
			look2 = pos2.add(a.lerp(fromCam, w).norm());
			fov2 = lerp(58, 46, e);
		} else if (ct < SWUNG) {
			// Swing round behind the needle.
			double e = k(ct, SWING, SWUNG);
			// a0 is the bearing of the first phase's end point (.30, 1.45), and r=1.48 is nearly
			// its length, so e=0 continues that position; at e=1, a=π, the sine term vanishes and
			// pos2 becomes (.05, .10, -1.30), the next phase's start.
			double a0 = Math.atan2(.30, 1.45), a = a0 + (Math.PI - a0) * e;
			double r = lerp(1.48, 1.30, e);
			pos2 = new V(Math.sin(a) * r * (1 - .96 * e) + .05 * e,
					lerp(.12, .10, e), Math.cos(a) * r);
			look2 = new V(0, 0, lerp(-.2, .8, e));
			fov2 = lerp(44, 58, e);
		} else if (ct < 286) {
			double e = k(ct, SWUNG, 286);
			pos2 = new V(.05, lerp(.10, .07, e), lerp(-1.3, -.95, e));
			look2 = new V(0, 0, .8);
			fov2 = lerp(58, 64, e);
		} else {
			// Last stretch, from 286 to BACK: the camera drifts outward and down while the look
			// tilts toward local +y.
			double e = k(ct, 286, BACK);
			pos2 = new V(lerp(.05, .26, e), lerp(.07, -.12, e),
					lerp(-.95, -.70, e));
			look2 = pos2.add(new V(lerp(0, -.18, e), lerp(0, 1.05, e), 1).norm());
			fov2 = lerp(64, 74, e);
		}
		return localShot(frame, 3, pos, b, unit, pos2, look2, new V(0, 1, 0), fov2);
	}

	// ============================================================
	// ANIMATION AND UNIFORMS
	// ============================================================

	static float heat(float ct) {
		// Piecewise: a ramp to .22 over six units after LOAD, .85·k^1.6 during the spin, then a
		// decay toward .3 with time constant 14 after RELEASE; from ENTRY it ramps again, with the
		// input already at 2/6 when ENTRY is reached.
		if (ct < SPIN) return .22f * smoothF((ct - LOAD) / 6f);
		if (ct < RELEASE) return (float) (.85 * Math.pow(spinK(ct), 1.6));
		if (ct < ENTRY) {
			float cool = (float) Math.exp(-(ct - RELEASE) / 14.0);
			return .3f + .8f * cool;
		}
		return .3f + .9f * smoothF((ct - ENTRY + 2f) / 6f);
	}

	static float activation(float ct) {
		// Eases in over 16 units, starting two units after RING.
		return smoothF((ct - RING - 2f) / 16f);
	}

	static float ringGlow(float ct) {
		float awake = smoothF((ct - RING - 14f) / 8f);
		float laps = (float) (laps(ct) / LAPS);
		float after = ct < RELEASE ? 1 : (float) Math.exp(-(ct - RELEASE) / 6.0);
		// Weights .35 for the awakened ring and .65 for the lap fraction, so the value is 1 at
		// RELEASE and then decays with time constant 6.
		return (.35f * awake + .65f * laps) * after;
	}

	static float lightning(float ct) {
		// Scaled between .25 and 1 by the fraction of laps completed.
		return window(ct, RING, 134f, 254f, 264f) * (.25f + .75f * (float) (laps(ct) / LAPS));
	}

	/** Clock since release in units of 20, or -1 before it. */
	public static float sinceRelease(float ct) {
		return ct >= RELEASE ? (ct - RELEASE) / 20f : -1f;
	}

	/** Fade-in of the space view from DISSOLVE over 12 clock units. */
	public static float cover(float ct) {
		if (ct < DISSOLVE || ct >= BACK) return 0;
		// ct=56 gives .5; from BACK on it returns 0 instead of 1.
		return clampF((ct - DISSOLVE) / 12f, 0, 1);
	}

	/** Whether the mechanism scene is rendered at ct. */
	public static boolean mech(float ct) { return ct >= JUPITER && ct < BACK; }

	/** Travel streak strength during the cruise and the flight. */
	static float travel(float ct) {
		// The stronger of the cruise and flight streak windows.
		return Math.max(window(ct, 86f, 92f, 104f, 110f), window(ct, 257f, 262f, 288f, 292f));
	}

	/**
	 * Peaks at .82 during the flight.
	 */
	static float beta(float ct) { return .82f * window(ct, 256f, 261f, 282f, 286f); }

	/** Speed as a fraction of light, 0 to 1: the spin up to release, then the flight's beta. */
	public static float speedC(float ct) {
		// angularSpeed grows as k^1.2, scaled so the needle leaves the ring at beta's .82 c; it
		// holds there until the flight's beta has risen to meet it at 261.
		return ct < 261f ? .82f * (float) Math.pow(spinK(ct), 1.2) : beta(ct);
	}

	static float belt(float ct) { return window(ct, BELT_IN, BELT_IN + 2, BELT_OUT - 2, BELT_OUT); }

	static float plasma(float ct) { return smoothF((ct - ENTRY + 1f) / 4f); }

	/** Uniforms for the space shader. */
	public static void spaceUniforms(float ct, float cover, float seed, BiConsumer<String, float[]> c) {
		// Camera position in AU by frame, then relative to Earth in Earth radii and to Jupiter in
		// Jupiter radii; 23481.07 and 2139.83 are the reciprocals of the frame-0 AU factor and of
		// RJ_AU.
		Shot sh = shot(ct);
		var tfov = Math.tan(Math.toRadians(sh.fov) * .5);
		c.accept("CamFwd", sh.fwd.f());
		c.accept("CamUp", sh.up.f());
		c.accept("CamRight", sh.right.f());
		// Camera position in heliocentric AU, Earth radii and Jupiter radii.
		V scene = switch (sh.frame) {
			case 0 -> StarPath.EARTH_S.add(sh.pos.mul(4.258750455597227e-05));
			case 1 -> sh.pos;
			default -> JUP_S.add(sh.pos.mul(RJ_AU));
		};
		V earth = sh.frame == 0 ? sh.pos
				: scene.sub(StarPath.EARTH_S).mul(23481.065876628472);
		V rel = sh.frame == 2 ? sh.pos
				: scene.sub(JUP_S).mul(2139.833083491868);
		// Each Rel uniform is body minus camera, the vector from the camera to the body.
		c.accept("EarthRel", V0.sub(earth).f());
		c.accept("MoonRel", MOON_G.sub(earth).f());
		c.accept("EarthX", StarPath.EARTH_AXES[0].f());
		c.accept("EarthY", StarPath.EARTH_AXES[1].f());
		c.accept("EarthZ", StarPath.EARTH_AXES[2].f());
		c.accept("SunDir", StarPath.SUN_DIR.f());
		c.accept("SiteN", StarPath.L.f());
		c.accept("SunRelS", V0.sub(scene).f());
		// Four floats per planet: the offset from the camera in AU, then column 2 of
		// StarPath.PLANETS divided by km per AU; the cast requires that column to hold Double
		// values.
		float[] planets = new float[StarPath.PLANET_S.length * 4];
		for (int i = 0; i < StarPath.PLANET_S.length; i++) {
			V relp = StarPath.PLANET_S[i].sub(scene);
			planets[4 * i] = (float) relp.x();
			planets[4 * i + 1] = (float) relp.y();
			planets[4 * i + 2] = (float) relp.z();
			planets[4 * i + 3] = (float) ((Double) StarPath.PLANETS[i][2] / 1.495978707E08);
		}
		c.accept("Planet", planets);
		c.accept("Ecliptic", StarPath.ECLIPTIC_N.f());
		c.accept("SaturnPole", StarPath.SATURN_POLE.f());
		c.accept("GalaxyN", StarPath.GALAXY_N.f());
		c.accept("ToCentre", StarPath.TO_CENTRE.f());
		c.accept("JupRel", V0.sub(rel).f());
		c.accept("JupPole", POLE_J.f());
		c.accept("JupX", JUP_X.f());
		c.accept("JupZ", JUP_Z.f());
		c.accept("SunJ", SUN_J.f());
		// The needle rests at the breech outside the spin.
		double needle = ct < SPIN ? BREECH : ct < RELEASE ? needleAngle(ct) : BREECH;
		c.accept("NeedleJ", ringPoint(needle).norm().f());
		c.accept("BreechJ", ringPoint(BREECH).norm().f());
		// Before JUPITER the heading points from P_SOLAR to Jupiter; in flight it is the basis z,
		// the needle's direction of travel, rather than where the camera looks.
		V heading = ct < JUPITER
				? JUP_S.sub(P_SOLAR).norm()
				: sh.mode == 3 ? toWorld(sh.basis, new V(0, 0, 1)) : sh.fwd;
		c.accept("Heading", heading.f());
		float orbit = sh.frame == 0 ? 1 : sh.frame == 1 ? 1 : 0;
		float solar = 1;
		// near is set in the Jupiter frame, or within 400 Jupiter radii of Jupiter's centre.
		float near = sh.frame == 2 || (rel.len() < 400) ? 1 : 0;
		// Non-zero only during load and chase (mode 2); at k=.5 it is min(.25, .35) = .25.
		float drain = sh.mode == 2 ? (float) Math.min(angularSpeed(ct) * .5, .35) : 0;
		// Packed in fours; G1.w repeats cover's ramp without its cut at BACK, and G5.w carries the
		// descent height, or -1 before EARTHWARD.
		c.accept("G0", new float[] {(float) tfov, ct / 20f, seed, cover});
		c.accept("G1", new float[] {orbit, solar, near, clampF((ct - DISSOLVE) / 12f, 0, 1)});
		c.accept("G2", new float[] {0.2727f, 0.004650467f, travel(ct), beta(ct)});
		c.accept("G3", new float[] {sinceRelease(ct), drain, lightning(ct), 0});
		c.accept("G4", new float[] {ringGlow(ct), sh.frame == 0 ? plasma(ct) : 0, (float) RING_R,
				sh.frame});
		c.accept("G5", new float[] {window(ct, DISSOLVE, SPACE, 78f, SOLAR),
				(float) RING_MINOR, window(ct, EARTHWARD, 285f, BACK, 301f),
				ct >= EARTHWARD ? (float) descentH(ct) : -1f});
	}

	/** Uniforms for the mechanism shader, in the shot's local coordinates. */
	public static void mechUniforms(float ct, float seed, BiConsumer<String, float[]> c) {
		// Across JUPITER..BACK, the span mech reports, shot yields only modes 1 to 3, so the
		// non-mode-1 paths serve modes 2 and 3.
		Shot sh = shot(ct);
		var tfov = Math.tan(Math.toRadians(sh.fov) * .5);
		c.accept("CamPos", sh.camL.f());
		c.accept("CamFwd", sh.fwdL.f());
		c.accept("CamUp", sh.upL.f());
		c.accept("CamRight", sh.rightL.f());

		V[] b = sh.basis;
		V jupL, keyL, earthL;
		double jupR, earthR;
		if (sh.mode == 1) {
			// Local units are Jupiter radii around Jupiter's centre.
			jupL = V0;
			jupR = 1;
		} else {
			// Jupiter's centre in local units, which are km in modes 2 and 3 (unitKm is 1 there),
			// taken from the frame-2 origin directly or from the AU scene position otherwise.
			double km = unitKm(sh);
			V scene = scenePos(sh, sh.origin);
			V vec = JUP_S.sub(scene).mul(1.495978707E08);
			if (sh.frame == 2) vec = V0.sub(sh.origin).mul(RJ_KM);
			jupL = toLocal(b, vec).mul(1 / km);
			jupR = RJ_KM / km;
		}
		// The key light points toward the Sun: SUN_DIR in the Earth frame, SUN_J in the Jupiter
		// frame, and from the shot origin toward V0 in AU.
		V keyWorld = sh.frame == 0 ? StarPath.SUN_DIR : V0.sub(scenePos(sh, sh.origin)).norm();
		if (sh.frame == 2) keyWorld = SUN_J;
		keyL = toLocal(b, keyWorld);
		// Only mode 2 tests Jupiter's shadow, at the track origin.
		float lit = sh.mode == 2 ? sunlit(sh.origin) : 1;
		if (sh.frame == 0) {
			// The frame-0 origin is in Earth radii, so ×6371 gives km to match the local units.
			earthL = toLocal(b, V0.sub(sh.origin)).mul(6371);
			earthR = 6371;
		} else if (sh.mode == 1) {
			// Earth in Jupiter radii.
			earthL = toLocal(b, StarPath.EARTH_S.sub(scenePos(sh, sh.origin)).mul(2139.833083491868));
			earthR = 0.09113015119223013;
		} else {
			double countsPerKm = 1 / unitKm(sh);
			earthL = toLocal(b, StarPath.EARTH_S.sub(scenePos(sh, sh.origin)).mul(1.495978707E08)).mul(countsPerKm);
			earthR = 6371 / unitKm(sh);
		}
		c.accept("KeyDir", keyL.norm().f());
		c.accept("KeyCol", new float[] {1, .95f, .86f, 3.2f * lit * (sh.frame == 0 ? 1 : .55f)});
		// In mode 1 jupL is V0, so the fill falls back to local -y.
		V fillDir = sh.frame == 0 ? earthL.norm()
				: jupL.len() > 1e-9 ? jupL.norm() : new V(0, -1, 0);
		float[] fill = sh.frame == 0 ? new float[] {.45f, .62f, 1f, .50f}
				: new float[] {.95f, .68f, .44f,
						(sh.mode == 3 && ct >= SWING) ? 0.08f : .55f * (.3f + .7f * lit)};
		c.accept("FillDir", fillDir.f());
		c.accept("FillCol", fill);
		c.accept("JupC", new float[] {(float) jupL.x(), (float) jupL.y(), (float) jupL.z(), (float) jupR});
		c.accept("EarthC", new float[] {(float) earthL.x(), (float) earthL.y(), (float) earthL.z(), (float) earthR});

		c.accept("RingU", RU.f());
		c.accept("RingV", RV.f());
		c.accept("RingN", POLE_J.f());
		double s = trackKm(ct);
		// Hoop phase and index: at k=.6, s = 288·.216 = 62.208 km, or 77.76 hoops, so lapBase is
		// 77 and phase is about .608; the modulo 4096 keeps the index small for a float.
		double phase = s % HOOP_KM;
		double lapBase = Math.floor(s / HOOP_KM) % 4096.0;
		float laps = (float) laps(ct);
		double needle = needleAngle(ct);
		// Capped at 80% of a turn; at k=.5 it is about .50·6 + .05 ≈ 3.06.
		double weld = Math.min(angularSpeed(ct) * 6 + .05, 2 * Math.PI * .80);
		c.accept("N0", new float[] {(float) tfov, ct / 20f, seed, sh.mode});
		// Java's % keeps the dividend's sign, so the needle angle reads -π/2 at SPIN rather than
		// 3π/2.
		c.accept("N1", new float[] {(float) RING_R, (float) RING_MINOR,
				(float) BREECH, (float) (needle % (2 * Math.PI))});
		c.accept("N2", new float[] {activation(ct), ringGlow(ct), heat(ct), laps});
		c.accept("N3", new float[] {sinceRelease(ct), ct >= LOCK ? (ct - LOCK) / 20f : -1,
				(float) weld, lit});
		// loadZ is sent only for the load shot, before SPIN.
		c.accept("N4", new float[] {(float) phase, (float) lapBase,
				(float) (trackSpeed(ct) * .5),
				(float) ((sh.mode == 2 && ct < SPIN) ? loadZ(ct) : 0)});
		// The belt scroll value is negative before BELT_IN.
		c.accept("N5", new float[] {belt(ct), (float) ((ct - BELT_IN) * 40.0),
				plasma(ct), ct >= ENTRY ? (ct - ENTRY) / 20f : -1});
		c.accept("N6", new float[] {0.8f, (ct >= SPIN && ct < RELEASE) ? 1f : 0f,
				(ct >= LOAD && ct < 162f) ? 1f : 0f, beta(ct)});
	}

	/**
	 * Converts a shot position to heliocentric AU, the same conversion spaceUniforms applies
	 * inline.
	 */
	static V scenePos(Shot sh, V p) {
		return switch (sh.frame) {
			case 0 -> StarPath.EARTH_S.add(p.mul(4.258750455597227e-05));
			case 1 -> p;
			default -> JUP_S.add(p.mul(RJ_AU));
		};
	}

	/**
	 * Kilometres per local unit: 1 for the km-based track and flight shots, RJ_KM for the mode-1
	 * Jupiter shots.
	 */
	static double unitKm(Shot sh) {
		return switch (sh.frame) {
			case 0 -> sh.unit * 6371;
			case 1 -> sh.unit * 1.495978707E08;
			default -> sh.unit * RJ_KM;
		};
	}

	static float sunlit(V p) {
		var d = p.dot(SUN_J);
		// Always lit on the sunward side; otherwise lit smoothly as the distance from the
		// Sun–Jupiter axis passes from .97 to 1.05 Jupiter radii.
		return d > 0 ? 1 : (float) smooth((p.sub(SUN_J.mul(d)).len() - .97) / .08);
	}

	/** HUD label with its direction from the camera. */
	public record Tag(String name, String detail, V rel) {}

	/**
	 * Labels depend on the shot; each rel vector is in the shot frame's units, except the flight
	 * Earth tag, which uses AU through scenePos.
	 */
	public static List<Tag> tags(float ct) {
		Shot sh = shot(ct);
		List<Tag> t = new ArrayList<>();
		if (sh.frame == 0 && ct < SOLAR) {
			// TARGET shows until 72 and EARTH and MOON from 70, so they overlap for two units.
			if (ct < SOLAR - 12) t.add(new Tag("TARGET", "KINETIC LOCK", StarPath.L.sub(sh.pos)));
			if (ct >= SOLAR - 14) {
				t.add(new Tag("EARTH", "6,371 KM", V0.sub(sh.pos)));
				t.add(new Tag("MOON", "384,400 KM", MOON_G.sub(sh.pos)));
			}
		}
		if (sh.frame == 1 && ct < JUPITER) {
			t.add(new Tag("SOL", "G2V", V0.sub(sh.pos)));
			t.add(new Tag("EARTH", "SOL-3 · TARGET", StarPath.EARTH_S.sub(sh.pos)));
			t.add(new Tag("JUPITER", "5.2 AU · SS-03", JUP_S.sub(sh.pos)));
		}
		if (sh.mode == 1 && ct < RING + 19) {
			t.add(new Tag("JUPITER", "71,492 KM · 318 M⊕", V0.sub(sh.pos)));
			if (ct >= RING - 4) t.add(new Tag("BREECH", "SS-03 MASS DRIVER",
					ringPoint(BREECH).sub(sh.pos)));
		}
		if (sh.mode == 3 && ct < EARTHWARD && ct >= SWUNG)
			t.add(new Tag("EARTH", "TARGET", StarPath.EARTH_S.sub(scenePos(sh, sh.pos))));
		if (sh.mode == 3 && ct >= EARTHWARD && ct < EARTHWARD + 4)
			t.add(new Tag("MOON", "PASS 12,100 KM", MOON_G.sub(sh.pos)));
		return t;
	}

	/** Distance from the camera to the target site, km. */
	public static double rangeKm(float ct) {
		Shot sh = shot(ct);
		V s = scenePos(sh, sh.pos);
		// In the Earth frame, the distance to the site point L times 6371; otherwise the site is
		// placed in AU from EARTH_S and the distance is converted with km per AU.
		if (sh.frame == 0) return sh.pos.sub(StarPath.L).len() * 6371;
		return s.sub(StarPath.EARTH_S.add(StarPath.L.mul(4.258750455597227e-05))).len() * 1.495978707E08;
	}
}
