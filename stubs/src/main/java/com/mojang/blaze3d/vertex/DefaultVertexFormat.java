// Stand-in for Minecraft's DefaultVertexFormat: only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(List.of("Position", "UV0", "Color"));

    private DefaultVertexFormat() {}
}
