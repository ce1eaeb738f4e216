varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// dir: (1,0) or (0,1); radius: step in world units; resolution: view size in world units
uniform vec2 dir;
uniform float radius;
uniform float resolution;

void main() {
    vec2 s = dir * radius / resolution;
    vec4 sum = texture2D(u_texture, v_texCoords) * 0.2270270270;
    sum += (texture2D(u_texture, v_texCoords - s) + texture2D(u_texture, v_texCoords + s)) * 0.1945945946;
    sum += (texture2D(u_texture, v_texCoords - 2.0 * s) + texture2D(u_texture, v_texCoords + 2.0 * s)) * 0.1216216216;
    sum += (texture2D(u_texture, v_texCoords - 3.0 * s) + texture2D(u_texture, v_texCoords + 3.0 * s)) * 0.0540540541;
    sum += (texture2D(u_texture, v_texCoords - 4.0 * s) + texture2D(u_texture, v_texCoords + 4.0 * s)) * 0.0162162162;
    gl_FragColor = v_color * sum;
}
