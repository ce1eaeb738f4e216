attribute vec3 a_position;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
varying vec4 v_color;

void main() {
    v_color = vec4(0.3, 0.5, 1.0, 1.0);
    gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
