// Stand-in for Minecraft's Wolf: a pet (OwnableEntity) for the stand-in's worlds.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.level.Level;

/**
 * Keeps the owner only as a UUID reference; setOwner(null) clears it.
 */
public class Wolf extends LivingEntity implements OwnableEntity {
    private EntityReference<LivingEntity> owner;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner == null ? null : EntityReference.of(owner);
    }

    @Override
    public EntityReference<LivingEntity> getOwnerReference() {
        return owner;
    }
}
