// The depth target has no colour attachment: only the depth test and depth writes matter.
void main() {
}
