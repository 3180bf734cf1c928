/*
 * Single-pass saturation filter used as the ruddy stage of both beauty filters. Its saturation
 * field decides whether those filters run this pass (only when above zero). It is also the value
 * uploaded to the shader's saturation uniform at the start of each drawn frame.
 */
package app.gpu.beauty;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlUtils;
import app.gpu.filter.GlFilter;

/**
 * Description:
 * <br/> 美肌滤镜
 */

public class RuddyBeautyFilter extends GlFilter {
    public float saturation;
    public int saturationLocation;

    public RuddyBeautyFilter(Context context) {
        super(context,
                "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                GlUtils.loadShader(context, "shader/filter_beauty/fragment_beauty_ruddy.glsl"));
    }

    public RuddyBeautyFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    public final void initDefaults() {
    }

    public float getSaturation() {
        return saturation;
    }

    /**
     * Only stores the value, which reaches the shader in notifyDrawFrameBegin.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public void initProgram() {
        super.initProgram();

        saturationLocation = GLES20.glGetUniformLocation(program, "saturation");
        initDefaults();

        // Resets saturation to 1 whenever the program is built, overwriting any value set before,
        // so the pass is on by default.
        saturation = 1.0f;
    }

    @Override
    public void notifyDrawFrameBegin() {
        super.notifyDrawFrameBegin();
        // The uniform is uploaded on every frame, so a new saturation takes effect on the next
        // draw without a GL call in the setter.
        GLES20.glUniform1f(saturationLocation, saturation);
    }

    @Override
    public void destroy() {
        super.destroy();

    }
}
