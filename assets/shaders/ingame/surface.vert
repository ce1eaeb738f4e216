// Each vertex carries the two other corners of its triangle, so all three corners get the same
// normal and the triangle is shaded flat.
attribute vec3 a_position;
attribute vec3 a_otherPos1;
attribute vec3 a_otherPos2;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
varying vec4 v_color;

void main() {
    vec3 n = normalize(cross(a_otherPos1 - a_position, a_otherPos2 - a_position));
    // The triangulation's winding is not fixed; the normal is turned to face up.
    if (n.y < 0.0) n = -n;
    float light = max(dot(n, normalize(vec3(-0.5, 1.0, 0.3))), 0.0);
    v_color = vec4(vec3(0.1, 0.15, 0.3) + light * vec3(0.45, 0.55, 0.75), 1.0);
    gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
