// Stand-in for Minecraft's ThreadedLevelLightEngine: only what the mod calls. Light is not modelled, so both calls are plain.
package net.minecraft.server.level;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

public class ThreadedLevelLightEngine {
    public void updateSectionStatus(SectionPos pos, boolean onlyAir) {
    }

    public void propagateLightSources(ChunkPos pos) {
    }
}
