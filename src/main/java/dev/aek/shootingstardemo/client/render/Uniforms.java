package dev.aek.shootingstardemo.client.render;

import net.minecraft.world.phys.Vec3;

/**
 * Uniform writes for a shader pass.
 */
public interface Uniforms {

    void f1(String name, float x);

    void f2(String name, float x, float y);

    void f3(String name, float x, float y, float z);

    /**
     * Four components; the shader decides which of them it reads.
     */
    void f4(String name, float x, float y, float z, float w);

    /** One call for an arbitrary-length vec4 array; {@code packed} is {x,y,z,w} per element. */
    void vec4s(String name, float[] packed);

    /** A sampler bound to a texture file. */
    void texture(String name, String id);

    /** A sampler bound to a raw GL texture; ignored by default. */
    default void glTexture(String sampler, int texture) {}

    /** A sampler bound to a recorded frame from {@code secondsAgo} in the past; ignored by default. */
    default void tape(String sampler, float secondsAgo) {}

    /**
     * The double components are narrowed to float, so very large coordinates lose precision.
     */
    default void v3(String name, Vec3 v) {
        f3(name, (float) v.x, (float) v.y, (float) v.z);
    }
}
