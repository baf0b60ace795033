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
uniform sampler2D EarthDay;
uniform sampler2D EarthAux;
uniform sampler2D MoonColor;
uniform sampler2D MilkyWay;
uniform sampler2D Planets;
uniform sampler2D Rings;
uniform sampler2D Jupiter;
uniform vec3 CamFwd;
uniform vec3 CamUp;
uniform vec3 CamRight;
uniform vec3 EarthRel;
uniform vec3 MoonRel;
uniform vec3 EarthX;
uniform vec3 EarthY;
uniform vec3 EarthZ;
uniform vec3 SunDir;
uniform vec3 SiteN;
uniform vec3 SunRelS;
uniform vec4 Planet[8];
uniform vec3 Ecliptic;
uniform vec3 SaturnPole;
uniform vec3 GalaxyN;
uniform vec3 ToCentre;
uniform vec3 JupRel;
uniform vec3 JupPole;
uniform vec3 JupX;
uniform vec3 JupZ;
uniform vec3 SunJ;
uniform vec3 NeedleJ;
uniform vec3 BreechJ;
uniform vec3 Heading;
uniform vec4 G0;
uniform vec4 G1;
uniform vec4 G2;
uniform vec4 G3;
uniform vec4 G4;
uniform vec4 G5;

in vec2 uv;
out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, uv);
}
