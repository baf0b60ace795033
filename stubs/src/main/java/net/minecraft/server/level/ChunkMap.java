// Stand-in for Minecraft's ChunkMap: only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /** View distance in chunks. */
    public static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Chessboard distance in chunks from the player's chunk to (x, z). */
    private static int distance(ServerPlayer player, int x, int z) {
        return Math.max(Math.abs(SectionPos.blockToSectionCoord(player.getX()) - x), Math.abs(SectionPos.blockToSectionCoord(player.getZ()) - z));
    }

    /** The level's players who see the chunk; with {@code boundaryOnly}, only those at the edge of their view. */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            int d = distance(player, pos.x(), pos.z());
            if (boundaryOnly ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE) {
                out.add(player);
            }
        }
        return out;
    }

    boolean isWatched(int x, int z) {
        for (ServerPlayer player : level.players()) {
            if (distance(player, x, z) <= VIEW_DISTANCE) return true;
        }
        return false;
    }
}
