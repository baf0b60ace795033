// Stand-in for Minecraft's ServerChunkCache: only what the mod calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();

    public record Ticket(TicketType type, ChunkPos pos, int radius) {
    }

    /** The tickets held, each with how many times it was added and not yet removed. */
    public final Map<Ticket, Integer> tickets = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.merge(new Ticket(type, pos, radius), 1, Integer::sum);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.computeIfPresent(new Ticket(type, pos, radius), (t, n) -> n > 1 ? n - 1 : null);
    }

    /**
     * The chunk if it is loaded, else null. A chunk is loaded once accessed, or while a ticket or a player's
     * view covers it (then it is generated here).
     */
    public LevelChunk getChunkNow(int x, int z) {
        return level.hasChunk(x, z) || ticketed(x, z) || chunkMap.isWatched(x, z) ? level.getChunk(x, z) : null;
    }

    private boolean ticketed(int x, int z) {
        for (Ticket t : tickets.keySet()) {
            if (Math.abs(t.pos().x() - x) <= t.radius() && Math.abs(t.pos().z() - z) <= t.radius()) return true;
        }
        return false;
    }

    public ThreadedLevelLightEngine getLightEngine() {
        return lightEngine;
    }
}
