// The link model lies along x, 0.31 long and centred; colour runs from u_colorFrom to u_colorTo.
attribute vec3 a_position;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform vec4 u_colorFrom;
uniform vec4 u_colorTo;
varying vec4 v_color;

void main() {
    v_color = mix(u_colorFrom, u_colorTo, clamp(a_position.x / 0.31 + 0.5, 0.0, 1.0));
    gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
