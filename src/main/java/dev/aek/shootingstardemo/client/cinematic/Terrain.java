package dev.aek.shootingstardemo.client.cinematic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Camera placement checks against the client's loaded terrain. */
public final class Terrain {

    private Terrain() {
    }

    /**
     * Lifts {@code pos} to at least {@code margin} above the motion-blocking
     * surface of its column.
     */
    public static Vec3 above(Vec3 pos, double margin) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return pos;
        // The heightmap gives the y just above the highest motion-blocking block.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(pos.x), Mth.floor(pos.z));
        // A column with no built surface is left alone.
        if (top <= level.getMinY() + 1) return pos;
        // Only ever raises the spot and never lowers it.
        return pos.y < top + margin ? new Vec3(pos.x, top + margin, pos.z) : pos;
    }

    /**
     * Lift a free-fly spot in steps of six blocks, up to {@code reach}, until
     * the ray to {@code look} misses the terrain or hits within six blocks of it.
     */
    public static Vec3 sighted(Vec3 pos, Vec3 look, double reach) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return pos;
        // With reach 160 this tries offsets 0, 6, ..., 156, which is 27 rays.
        for (double up = 0; up <= reach; up += 6) {
            Vec3 at = pos.add(0, up, 0);
            HitResult hit = level.clip(new ClipContext(at, look,
                    ClipContext.Block.VISUAL, ClipContext.Fluid.NONE,
                    CollisionContext.empty()));
            // A hit within 6 blocks (36 = 6 squared) of look counts as clear, so a look point on
            // the ground still passes.
            if (hit.getType() != HitResult.Type.BLOCK
                    || hit.getLocation().distanceToSqr(look) < 36) {
                return at;
            }
        }
        // If no height clears, the original spot is returned, not the highest one tried.
        return pos;
    }
}
