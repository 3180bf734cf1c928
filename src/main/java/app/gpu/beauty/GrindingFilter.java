/*
 * Adds one float uniform to the base filter: the vertex shader passes position and coordinate
 * through, the fragment shader comes from assets, and strength is uploaded at every draw.
 */
package app.gpu.beauty;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlUtils;
import app.gpu.filter.GlFilter;

/**
 * Skin-smoothing pass of the beauty filters: its strength goes to the shader's "strength" uniform;
 * a strength of 0 skips the pass.
 */
public class GrindingFilter extends GlFilter {
    public float strength;
    public int strengthLocation;

    public GrindingFilter(Context context) {
        super(context,
                "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                GlUtils.loadShader(context, "shader/filter_beauty/fragment_beauty_grinding_blur.glsl"));
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    @Override
    public void initProgram() {
        super.initProgram();
        // Looked up once after the program links; if the shader lacks the uniform this is -1, and
        // glUniform1f ignores location -1.
        strengthLocation = GLES20.glGetUniformLocation(program, "strength");
    }

    @Override
    public void notifyDrawFrameBegin() {
        super.notifyDrawFrameBegin();
        // Sent on every frame, so a setStrength call takes effect at the next draw.
        GLES20.glUniform1f(strengthLocation, strength);
    }
}
