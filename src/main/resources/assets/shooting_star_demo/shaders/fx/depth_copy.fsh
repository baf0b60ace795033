#version 330 core

// Copies the depth buffer: the depth sampler's value becomes the fragment's depth.

uniform sampler2D DepthSampler;

in vec2 uv;

void main() {
    gl_FragDepth = texture(DepthSampler, uv).r;
}
