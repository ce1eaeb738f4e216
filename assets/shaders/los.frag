varying float v_len;
uniform float u_accumulator;

void main() {
    float pulse = 0.8 + 0.2 * sin(u_accumulator * 6.0);
    gl_FragColor = vec4(1.0, 0.2, 0.2, (1.0 - v_len) * 0.3 * pulse);
}
