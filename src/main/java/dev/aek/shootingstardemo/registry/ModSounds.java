/*
 * Registers every sound event of the mod at class load. Each field goes through register, which
 * builds an id in the mod namespace from the given path. The fields run in declaration order, so
 * the registry order follows this list. init is empty; calling it only loads the class.
 */
package dev.aek.shootingstardemo.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * The mod's sound events, each registered as a variable-range event.
 */
public final class ModSounds {

	/**
	 * The path string passed to register is the event's id, so renaming a field leaves its id
	 * unchanged; renaming the string changes it.
	 */
	public static final SoundEvent STAFF_SELECT = register("staff_select");
	/**
	 * The STAR group runs from here to STAR_EVAC. Each entry needs a unique path, because
	 * registering a duplicate id in the registry fails.
	 */
	public static final SoundEvent STAR_ARM = register("star_arm");
	public static final SoundEvent STAR_PRESS = register("star_press");
	public static final SoundEvent STAR_LOCK = register("star_lock");
	public static final SoundEvent STAR_COUNTDOWN = register("star_countdown");
	public static final SoundEvent STAR_ASCENT = register("star_ascent");
	public static final SoundEvent STAR_GUN = register("star_gun");
	public static final SoundEvent STAR_FIRE = register("star_fire");
	public static final SoundEvent STAR_IMPACT = register("star_impact");
	public static final SoundEvent STAR_BEAM = register("star_beam");
	public static final SoundEvent STAR_COLLAPSE = register("star_collapse");
	public static final SoundEvent STAR_AFTER = register("star_after");
	public static final SoundEvent STAR_EVAC = register("star_evac");
	/**
	 * The GUNGNIR group follows the same pattern with the gungnir_ prefix.
	 */
	public static final SoundEvent GUNGNIR_MARK = register("gungnir_mark");
	public static final SoundEvent GUNGNIR_COUNTDOWN = register("gungnir_countdown");
	public static final SoundEvent GUNGNIR_ASCENT = register("gungnir_ascent");
	public static final SoundEvent GUNGNIR_RING = register("gungnir_ring");
	public static final SoundEvent GUNGNIR_LOAD = register("gungnir_load");
	public static final SoundEvent GUNGNIR_SPIN = register("gungnir_spin");
	public static final SoundEvent GUNGNIR_RELEASE = register("gungnir_release");
	public static final SoundEvent GUNGNIR_FLIGHT = register("gungnir_flight");
	public static final SoundEvent GUNGNIR_HUSH = register("gungnir_hush");
	public static final SoundEvent GUNGNIR_CRACK = register("gungnir_crack");
	public static final SoundEvent GUNGNIR_BOOM = register("gungnir_boom");
	public static final SoundEvent GUNGNIR_WIND = register("gungnir_wind");
	public static final SoundEvent GUNGNIR_HUM = register("gungnir_hum");
	/**
	 * The STARS group uses the stars_ prefix. It is distinct from the star_ ids above, so the two
	 * groups cannot collide.
	 */
	public static final SoundEvent STARS_MARK = register("stars_mark");
	public static final SoundEvent STARS_COUNTDOWN = register("stars_countdown");
	public static final SoundEvent STARS_LOCK = register("stars_lock");
	public static final SoundEvent STARS_ASCENT = register("stars_ascent");
	public static final SoundEvent STARS_ARRAY = register("stars_array");
	public static final SoundEvent STARS_FIRE = register("stars_fire");
	public static final SoundEvent STARS_RETURN = register("stars_return");
	public static final SoundEvent STARS_FALL = register("stars_fall");
	public static final SoundEvent STARS_LAND = register("stars_land");
	public static final SoundEvent STARS_LINK = register("stars_link");
	public static final SoundEvent STARS_FINALE = register("stars_finale");
	public static final SoundEvent STARS_HUM = register("stars_hum");
	/**
	 * The WS group uses the ws_ prefix and finishes the list.
	 */
	public static final SoundEvent WS_WARP_IN = register("ws_warp_in");
	public static final SoundEvent WS_WARP_OUT = register("ws_warp_out");
	public static final SoundEvent WS_HOVER = register("ws_hover");
	public static final SoundEvent WS_OPEN = register("ws_open");
	public static final SoundEvent WS_INFO_OPEN = register("ws_info_open");
	public static final SoundEvent WS_INFO_CLOSE = register("ws_info_close");
	public static final SoundEvent WS_BIND = register("ws_bind");
	public static final SoundEvent WS_BOUND = register("ws_bound");
	public static final SoundEvent WS_DENY = register("ws_deny");
	public static final SoundEvent WS_SHATTER = register("ws_shatter");

	private ModSounds() {}

	/**
	 * The same identifier serves as the registry key and as the event's own location. A
	 * variable-range event's audible distance follows the volume it is played at rather than a
	 * fixed range.
	 */
	private static SoundEvent register(String name) {
		Identifier id = Identifier.fromNamespaceAndPath("shooting_star_demo", name);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}

	/**
	 * Empty, because touching the class is enough to run every register call above.
	 */
	public static void init() {}
}
