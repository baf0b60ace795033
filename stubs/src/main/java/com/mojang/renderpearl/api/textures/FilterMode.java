// Stand-in for Minecraft's FilterMode: only what the mod calls.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    LINEAR
}
