// Stand-in for Minecraft's FontDescription: only what the mod calls. The stand-in's Font draws every font alike.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    record Resource(Identifier id) implements FontDescription {
    }
}
