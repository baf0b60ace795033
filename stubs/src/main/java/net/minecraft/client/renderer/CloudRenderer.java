// Stand-in for Minecraft's CloudRenderer: only what the mod calls. It works out which cloud cells to
// build around the camera and counts them; nothing is drawn.
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;

import net.minecraft.client.CloudStatus;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class CloudRenderer {
    private static final float CELL_SIZE = 12f;
    /** Cloud layer thickness in blocks. */
    private static final float HEIGHT_IN_BLOCKS = 4f;
    private static final int TEXTURE_SIZE = 256;

    private boolean needsRebuild = true;
    private TextureData texture = new TextureData(new long[TEXTURE_SIZE * TEXTURE_SIZE], TEXTURE_SIZE, TEXTURE_SIZE);
    private int prevCellX = Integer.MIN_VALUE;
    private int prevCellZ = Integer.MIN_VALUE;
    /** Cells looked at and cells built in the last rebuild. */
    public int cellsVisited;
    public int cellsBuilt;

    public void prepare(int color, CloudStatus status, float height, int range, Vec3 cameraPosition, long gameTime, float partialTick) {
        if (status == CloudStatus.OFF || texture == null) return;
        // The layer drifts along +X with time; the grid wraps every texture's width.
        float offset = (gameTime % (texture.width() * 400L)) + partialTick;
        double cloudX = cameraPosition.x + offset * 0.03f;
        double cloudZ = cameraPosition.z + 3.96f;
        int cellX = Mth.floor(cloudX / CELL_SIZE);
        int cellZ = Mth.floor(cloudZ / CELL_SIZE);
        if (!needsRebuild && cellX == prevCellX && cellZ == prevCellZ) return;
        needsRebuild = false;
        prevCellX = cellX;
        prevCellZ = cellZ;

        RelativeCameraPos relative = cameraPosition.y < height ? RelativeCameraPos.BELOW_CLOUDS
                : cameraPosition.y > height + HEIGHT_IN_BLOCKS ? RelativeCameraPos.ABOVE_CLOUDS : RelativeCameraPos.INSIDE_CLOUDS;
        int span = 2 * range + 1;
        ByteBuffer buffer = ByteBuffer.allocate(span * span * Long.BYTES);
        cellsVisited = 0;
        cellsBuilt = 0;
        for (int dz = -range; dz <= range; dz++) {
            for (int dx = -range; dx <= range; dx++) {
                cellsVisited++;
                tryBuildCell(relative, buffer, cellX + dx, cellZ + dz, status == CloudStatus.FANCY, dx, span, dz, span, texture.cells());
            }
        }
    }

    /** Builds the cell at (cellX, cellZ) of the cloud grid, dxOff and dzOff cells from the camera's cell. */
    private void tryBuildCell(RelativeCameraPos relative, ByteBuffer buffer, int cellX, int cellZ, boolean fancy,
                              int dxOff, int dxCount, int dzOff, int dzCount, long[] cellMap) {
        int tx = Math.floorMod(cellX, texture.width());
        int tz = Math.floorMod(cellZ, texture.height());
        buffer.putLong(cellMap[tx + tz * texture.width()]);
        cellsBuilt++;
    }

    private enum RelativeCameraPos {
        ABOVE_CLOUDS,
        INSIDE_CLOUDS,
        BELOW_CLOUDS
    }

    /** One long per cell of the cloud texture, row by row. */
    public record TextureData(long[] cells, int width, int height) {
    }
}
