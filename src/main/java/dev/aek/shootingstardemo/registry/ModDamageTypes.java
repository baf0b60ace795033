/*
 * Holds the resource key for the mod's damage type and builds damage sources from it using the
 * level's registries.
 */
package dev.aek.shootingstardemo.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public final class ModDamageTypes {

	public static final ResourceKey<DamageType> SHOOTING_STAR = key("shooting_star");

	private ModDamageTypes() {
	}

	private static ResourceKey<DamageType> key(String name) {
		return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("shooting_star_demo", name));
	}

	public static DamageSource source(ServerLevel level, ResourceKey<DamageType> type, Entity attacker) {
		// getOrThrow fails if the key is absent from the level's damage-type registry. The
		// attacker is passed as both the direct and the causing entity.
		return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(type), attacker, attacker);
	}
}
