varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// glitch target: blue where nothing glitches
uniform sampler2D u_texture2;
uniform vec2 dirRed;
uniform vec2 dirGreen;
uniform float seed;
uniform float seed2;
uniform vec2 screenSizeWorld;
uniform vec2 screenSizePixel;
uniform float displacementBoost;
uniform float desaturation;

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = v_texCoords;
    float glitch = texture2D(u_texture2, uv).r;
    // rows about half a meter high shift sideways where it glitches
    float row = floor(uv.y * screenSizeWorld.y * 2.0);
    uv.x += (rand(vec2(row, seed)) - 0.5) * (glitch + displacementBoost) * 0.05;
    vec4 c = texture2D(u_texture, uv);
    vec3 col = vec3(texture2D(u_texture, uv + dirRed).r, texture2D(u_texture, uv + dirGreen).g, c.b);
    // scanlines and noise
    col *= 0.94 + 0.06 * sin(uv.y * screenSizePixel.y * 3.14159);
    col += (rand(uv * screenSizePixel + seed2) - 0.5) * 0.04;
    col = mix(col, vec3(dot(col, vec3(0.299, 0.587, 0.114))), desaturation);
    gl_FragColor = v_color * vec4(col, c.a);
}
