attribute vec3 a_position;
attribute vec3 a_normal;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform vec4 u_diffuseColor;
varying vec4 v_color;

void main() {
    // The world transform only translates and rotates, so it turns the normal as it is.
    vec3 n = normalize(mat3(u_worldTrans) * a_normal);
    float light = max(dot(n, normalize(vec3(-0.5, 0.5, 0.5))), 0.0);
    v_color = vec4(u_diffuseColor.rgb * (0.35 + 0.65 * light), u_diffuseColor.a);
    gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
