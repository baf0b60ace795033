#version 330 core

// Placeholder mark: declares what Watermark binds and passes the copied box through.

uniform sampler2D DiffuseSampler;
uniform sampler2D AuxSampler;
uniform vec4 Box;
uniform float Strength;

in vec2 uv;
out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, uv);
}
