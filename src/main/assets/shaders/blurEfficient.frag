#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// size of the texture in pixels
uniform vec2 resolution;
// number of weights used, at most 10
uniform int kernelSize;
// (1, 0) for the horizontal pass, (0, 1) for the vertical one
uniform vec2 dir;
// weight[0] for the centre texel, weight[i] for each of the two texels i away
uniform float weight[10];

void main() {
    vec2 texel = dir / resolution;
    vec4 sum = texture2D(u_texture, v_texCoords) * weight[0];
    for (int i = 1; i < 10; i++) {
        if (i >= kernelSize) break;
        vec2 offset = texel * float(i);
        sum += texture2D(u_texture, v_texCoords + offset) * weight[i];
        sum += texture2D(u_texture, v_texCoords - offset) * weight[i];
    }
    gl_FragColor = v_color * sum;
}
