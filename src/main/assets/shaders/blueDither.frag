#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// tiled blue-noise texture (64x64) on texture unit 2
uniform sampler2D u_blue;
// dither amplitude and half of it: the noise in [0, 1] becomes an offset in [-small, big - small]
uniform float big;
uniform float small;

void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    float noise = texture2D(u_blue, gl_FragCoord.xy / 64.0).r;
    color.rgb += vec3(noise * big - small);
    gl_FragColor = color;
}
