varying vec4 v_color;
varying vec2 v_texCoords;
varying vec2 v_pos;
uniform sampler2D u_texture;
uniform float seed;
uniform float seed2;
uniform float seed3;
uniform float alphaBase;
uniform vec2 u_drawSize;
uniform float u_RGBDisplacementFactor;

float rand(float x) {
    return fract(sin(x * 12.9898) * 43758.5453);
}

void main() {
    // eight bands over the drawn height; some shift sideways, and red and blue split apart
    float band = floor(v_pos.y / max(u_drawSize.y, 1.0) * 8.0);
    float shift = (rand(band + seed * 100.0) - 0.5) * step(0.8, rand(band + seed2 * 100.0));
    vec2 off = vec2((shift * 0.02 + seed3 * 0.002) * u_RGBDisplacementFactor, 0.0);
    vec4 cr = texture2D(u_texture, v_texCoords + off);
    vec4 cg = texture2D(u_texture, v_texCoords);
    vec4 cb = texture2D(u_texture, v_texCoords - off);
    float a = max(cr.a, max(cg.a, cb.a));
    vec3 rgb = vec3(cr.r * cr.a, cg.g * cg.a, cb.b * cb.a) / max(a, 0.001);
    gl_FragColor = vec4(v_color.rgb * rgb, v_color.a * a * alphaBase);
}
