package dev.aek.shootingstardemo.client.mixin;

import dev.aek.shootingstardemo.client.fx.CloudHoles;

import java.nio.ByteBuffer;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.renderer.CloudRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Punches {@link CloudHoles}' holes out of the cloud layer.
 *
 * <p>{@code prepare} records the world position of the cloud grid's origin for the frame and requests a rebuild when the holes
 * change; {@code tryBuildCell} then skips every cell whose centre is cleared.
 */
@Mixin(CloudRenderer.class)
abstract class CloudRendererMixin {

    /**
     * Setting this makes the renderer rebuild its cells, which is when tryBuildCell applies the
     * holes.
     */
    @Shadow
    private boolean needsRebuild;
    @Shadow
    private CloudRenderer.TextureData texture;

    @Unique private double shootingStarDemo$x0;
    @Unique private double shootingStarDemo$z0;
    @Unique private long shootingStarDemo$time;

    /**
     * With require = 0, if this signature is absent no holes are punched, but loading does not
     * fail.
     */
    @Inject(
            method = "prepare(ILnet/minecraft/client/CloudStatus;FILnet/minecraft/world/phys/Vec3;JF)V",
            at = @At("HEAD"),
            require = 0
    )
    private void shootingStarDemo$holes(
            int color,
            CloudStatus status,
            float height,
            int range,
            Vec3 cameraPosition,
            long gameTime,
            float partialTick,
            CallbackInfo ci
    ) {
        // Runs before the texture check, so a change in the holes is not lost while the texture is
        // missing.
        if (CloudHoles.rebuild(gameTime)) needsRebuild = true;
        if (texture == null) return;

        // Same cloud offset and wrapping as the renderer, to find the cell the camera is in.
        float offset = (gameTime % (texture.width() * 400L)) + partialTick;
        double cloudX = cameraPosition.x + offset * 0.03f;
        double cloudZ = cameraPosition.z + 3.96f;
        double tileWorldW = texture.width() * CELL_SIZE;
        double tileWorldH = texture.height() * CELL_SIZE;
        // Folds into [0, tile size), since floor also handles negative coordinates.
        cloudX -= Mth.floor(cloudX / tileWorldW) * tileWorldW;
        cloudZ -= Mth.floor(cloudZ / tileWorldH) * tileWorldH;

        int cellX = Mth.floor(cloudX / CELL_SIZE);
        int cellZ = Mth.floor(cloudZ / CELL_SIZE);

        // World position of the camera cell's corner, the origin of the relative cell offsets.
        shootingStarDemo$x0 = cameraPosition.x - (float) (cloudX - cellX * CELL_SIZE);
        shootingStarDemo$z0 = cameraPosition.z - (float) (cloudZ - cellZ * CELL_SIZE);
        // Kept so cleared() sees the same time as the rebuild check.
        shootingStarDemo$time = gameTime;
    }

    /**
     * Skips building a cell whose centre {@link CloudHoles#cleared} reports as cleared.
     */
    @Inject(method = "tryBuildCell", at = @At("HEAD"), cancellable = true, require = 0)
    private void shootingStarDemo$punched(
            @Coerce Object relativeNeighbour,
            ByteBuffer builder,
            int cellX,
            int cellZ,
            boolean skip,
            int dxOff,
            int dxCount,
            int dzOff,
            int dzCount,
            long[] cellMap,
            CallbackInfo ci
    ) {
        if (!CloudHoles.any()) return;
        // dxOff and dzOff count cells from the camera's cell, so these are world coordinates of
        // the cell's low corner. The test uses its centre, 6 blocks in.
        double minX = shootingStarDemo$x0 + dxOff * CELL_SIZE;
        double minZ = shootingStarDemo$z0 + dzOff * CELL_SIZE;
        if (CloudHoles.cleared(minX + CELL_SIZE * 0.5, minZ + CELL_SIZE * 0.5, shootingStarDemo$time)) ci.cancel();
    }

    /**
     * Must match the renderer's cell size, or hole positions drift from the clouds drawn.
     */
    @Unique
    private static final float CELL_SIZE = 12f;
}
