attribute vec3 a_position;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform float u_heightFactor;

void main() {
    gl_Position = u_projTrans * u_worldTrans * vec4(a_position.x, a_position.y * u_heightFactor, a_position.z, 1.0);
}
