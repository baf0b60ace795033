#version 330 core

// Placeholder pass: declares what the Java side binds and passes the scene through.

uniform sampler2D DiffuseSampler;
uniform sampler2D DepthSampler;
uniform mat4 InvProj;
uniform mat4 InvView;
uniform mat4 ViewProj;
uniform vec2 OutSize;
uniform float GTime;
uniform float DepthZeroToOne;
uniform vec3 Target;
uniform vec4 P0;
uniform vec4 P1;
uniform vec4 P2;
uniform vec4 P3;
uniform vec4 P4;

in vec2 uv;
out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, uv);
}
