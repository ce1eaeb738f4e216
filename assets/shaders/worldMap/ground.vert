attribute vec3 a_position;
attribute vec3 a_normal;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform mat4 u_normalMatrix;
uniform vec3 u_lightDir;
varying vec4 v_color;

void main() {
    vec3 n = normalize((u_normalMatrix * vec4(a_normal, 0.0)).xyz);
    float light = max(dot(n, -normalize(u_lightDir)), 0.0);
    v_color = vec4(vec3(0.9, 0.35, 0.6) * (0.35 + 0.65 * light), 1.0);
    gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
