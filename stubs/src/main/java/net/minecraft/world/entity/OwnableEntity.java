// Stand-in for Minecraft's OwnableEntity: only what the mod calls.
package net.minecraft.world.entity;

public interface OwnableEntity {
    /** The owner, or null when it has none. */
    EntityReference<LivingEntity> getOwnerReference();
}
