// Stand-in for Minecraft's ProjectileUtil: only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity in the box, passing the filter, whose bounding box the segment from-to crosses within maxDistSqr. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        EntityHitResult best = null;
        double bestSqr = maxDistSqr;
        for (Entity e : ((ServerLevel) shooter.level()).getEntities(shooter, box, filter)) {
            AABB bb = e.getBoundingBox();
            Optional<Vec3> hit = bb.contains(from) ? Optional.of(from) : bb.clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < bestSqr) {
                bestSqr = from.distanceToSqr(hit.get());
                best = new EntityHitResult(e, hit.get());
            }
        }
        return best;
    }
}
