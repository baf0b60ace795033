// Stand-in for Minecraft's VertexFormat: only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record VertexFormat(List<String> elements) {
}
