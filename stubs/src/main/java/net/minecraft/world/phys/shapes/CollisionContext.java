// Stand-in for Minecraft's CollisionContext: only what the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return of(null);
    }

    static CollisionContext of(Entity entity) {
        return () -> entity;
    }

    /** The entity the shapes are asked for, or null. */
    Entity entity();
}
