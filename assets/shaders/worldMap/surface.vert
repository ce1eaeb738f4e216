attribute vec3 a_position;
attribute vec3 a_normal;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform mat4 u_normalMatrix;
uniform mat4 u_viewMatrix;
uniform vec3 u_lightDir;
varying vec4 v_color;

void main() {
    vec3 n = normalize((u_normalMatrix * vec4(a_normal, 0.0)).xyz);
    vec3 l = normalize((u_viewMatrix * vec4(u_lightDir, 0.0)).xyz);
    float light = max(dot(n, -l), 0.0);
    v_color = vec4(vec3(0.1, 0.15, 0.3) + light * vec3(0.45, 0.55, 0.75), 1.0);
    gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
