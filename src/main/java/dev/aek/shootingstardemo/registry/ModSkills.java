/*
 * Registers, at class load, the skill set behind the remote item. It binds the stellar_remote id,
 * the 0xFF3348 value, every StarSkill constant and StarEngine::cast as the cast handler. ModItems
 * reads this field, which also triggers the registration.
 */
package dev.aek.shootingstardemo.registry;

import dev.aek.shootingstardemo.magic.SkillSet;
import dev.aek.shootingstardemo.star.StarEngine;
import dev.aek.shootingstardemo.star.StarSkill;

import net.minecraft.resources.Identifier;

public final class ModSkills {

	public static final SkillSet STELLAR_REMOTE = SkillSet.register(
			id("stellar_remote"), 0xFF3348, StarSkill.values(), StarEngine::cast);

	private ModSkills() {}

	public static void init() {
		// loads the class so the skill set gets registered
	}

	/**
	 * Builds ids in the shooting_star_demo namespace, the same one used by the other registries.
	 */
	private static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("shooting_star_demo", path);
	}
}
