// z of a_position: 0 at the centre, the ray's length fraction at its end
attribute vec3 a_position;
uniform mat4 u_projTrans;
varying float v_len;

void main() {
    v_len = a_position.z;
    gl_Position = u_projTrans * vec4(a_position.xy, 0.0, 1.0);
}
