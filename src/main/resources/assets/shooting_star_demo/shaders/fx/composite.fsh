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
uniform sampler2D AuxSampler;
uniform sampler2D SceneSampler;
uniform sampler2D SceneLowSampler;
uniform sampler2D ExposureSampler;
uniform sampler2D HoldSampler;
uniform float AutoExposure;
uniform float Upscaled;
uniform vec4 Grade;
uniform float Bloom;
uniform vec4 Impact;
uniform float Shake;
uniform float Aberration;
uniform float Desaturate;
uniform float ZoomBlur;
uniform vec4 Flash;
uniform vec4 Vignette;

in vec2 uv;
out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, uv);
}
