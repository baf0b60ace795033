// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: only what the mod calls. It carries the chunk itself.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.chunk.LevelChunk;

public record ClientboundLevelChunkWithLightPacket(LevelChunk chunk, ThreadedLevelLightEngine lightEngine, BitSet skyLight, BitSet blockLight)
        implements Packet {
}
