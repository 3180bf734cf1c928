/*
 * Applies a skin-smoothing effect in up to three GPU passes: an optional grinding pass, an
 * optional ruddy (saturation) pass, then this filter's own shader. Each enabled pass takes the
 * previous pass's output texture as its input. A sub-filter is skipped when its strength or
 * saturation is zero. applyParams forwards strength and saturation to the two sub-filters and maps
 * intensity to an opacity uniform. This filter's own pass runs at a reduced size, since its
 * framebuffer and input size are multiplied by scale while the sub-filters keep full size. Size
 * and lifecycle calls go to both sub-filters, and destroy releases them and sets them to null.
 */
package app.gpu.beauty;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.gl.GlUtils;
import app.gpu.filter.GlFilter;
import adjust.AdjustableFilter;
import adjust.FilterParams;

/**
 * Description:
 * <br/> 美肌滤镜
 */

public class GrindingBeautyFilter extends GlFilter implements AdjustableFilter {
    public int widthLocation;
    public int heightLocation;
    public int opacityLocation;
    /**
     * Last opacity value sent to the shader. processTexture skips the final pass while it is zero.
     */
    private float currentOpacity;
    /**
     * Factor applied to width and height for this filter's own framebuffer and its size uniforms.
     * With 0.5, a 1280x720 input gives a 640x360 framebuffer.
     */
    public float scale = 0.5F;

    public GrindingFilter grindingFilter;
    public RuddyBeautyFilter ruddyFilter;

    public GrindingBeautyFilter(Context context) {
        this(context,
                "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                GlUtils.loadShader(context, "shader/filter_beauty/fragment_beauty_grinding.glsl"));
    }

    public GrindingBeautyFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);

        grindingFilter = new GrindingFilter(context);
        ruddyFilter = new RuddyBeautyFilter(context);
    }

    /**
     * Values at or below zero turn the pass off with opacity 0. Positive values go through
     * toOpacity, so even a tiny intensity gives about 0.49 rather than near zero.
     */
    public void setOpacity(float opacity) {

        if (opacity <= 0) {
            opacity = 0;
        } else {
            opacity = toOpacity(opacity);
        }

        currentOpacity = opacity;
        setUniform1f(opacityLocation, opacity);
    }
    
    @Override
    public void applyParams(FilterParams params) {
        if (grindingFilter != null) {
            grindingFilter.setStrength(params.grindingStrength);
        }

        if (ruddyFilter != null) {
            ruddyFilter.setSaturation(params.ruddySaturation);
        }

        setOpacity(params.intensity);
    }

    /**
     * Always runs this filter's own shader after the optional sub-filter passes, unlike
     * processTexture, which skips it at zero opacity.
     */
    @Override
    public boolean renderFrame(int texture, FloatBuffer verticesBuffer, FloatBuffer textureCoordsBuffer) {
        int midInputTexture = texture;

        // With zero strength the grinding pass is skipped and the texture id passes on unchanged.
        if (grindingFilter != null && grindingFilter.getStrength() > 0f) {
            midInputTexture = grindingFilter.processTexture(midInputTexture, verticesBuffer, textureCoordsBuffer);
        }

        if (ruddyFilter != null && ruddyFilter.getSaturation() > 0f) {
            midInputTexture = ruddyFilter.processTexture(midInputTexture, verticesBuffer, textureCoordsBuffer);
        }

        return super.renderFrame(midInputTexture, verticesBuffer, textureCoordsBuffer);
    }

    @Override
    public int processTexture(int texture, FloatBuffer verticesBuffer, FloatBuffer textureCoordsBuffer) {
        int midInputTexture = texture;

        if (grindingFilter != null && grindingFilter.getStrength() > 0f) {
            midInputTexture = grindingFilter.processTexture(midInputTexture, verticesBuffer, textureCoordsBuffer);
        }

        if (ruddyFilter != null && ruddyFilter.getSaturation() > 0f) {
            midInputTexture = ruddyFilter.processTexture(midInputTexture, verticesBuffer, textureCoordsBuffer);
        }

        // The pass runs only when the opacity uniform exists and the opacity value is above zero.
        if (opacityLocation >= 0 && currentOpacity > 0) {
            midInputTexture = super.processTexture(midInputTexture, verticesBuffer, textureCoordsBuffer);
        }

        // If no pass ran, the caller gets back the same texture id it passed in.
        return midInputTexture;
    }

    @Override
    public void initFramebuffer(int width, int height) {
        // Only this filter's framebuffer is scaled down, while the sub-filters get the full size.
        // For example, width 1080 at scale 0.5 gives 540 here but 1080 for them.
        super.initFramebuffer((int)(width * scale), (int)(height * scale));

        if (grindingFilter != null) {
            grindingFilter.initFramebuffer(width, height);
        }
        if (ruddyFilter != null) {
            ruddyFilter.initFramebuffer(width, height);
        }

    }


    @Override
    public void initProgram() {
        super.initProgram();

        widthLocation = GLES20.glGetUniformLocation(program, "width");
        heightLocation = GLES20.glGetUniformLocation(program, "height");
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity");

        // Starting at opacity 0 keeps the final pass in processTexture off until a positive
        // intensity arrives through applyParams or setOpacity.
        setOpacity(0.0f);
    }

    @Override
    public void setOutputSize(int width, int height) {
        // The output size is stored unscaled, unlike the input size below.
        outputWidth = width;
        outputHeight = height;

        if (grindingFilter != null) {
            grindingFilter.setOutputSize(width, height);
        }
        if (ruddyFilter != null) {
            ruddyFilter.setOutputSize(width, height);
        }
    }

    @Override
    public void setInputSize(int width, int height) {
        inputWidth = (int)(width * scale);
        inputHeight = (int)(height * scale);
        // The shader's width and height uniforms receive the same truncated, scaled integers as
        // inputWidth and inputHeight.
        setUniform1i(widthLocation, (int)(width * scale));
        setUniform1i(heightLocation, (int)(height * scale));


        if (grindingFilter != null) {
            grindingFilter.setInputSize(width, height);
        }
        if (ruddyFilter != null) {
            ruddyFilter.setInputSize(width, height);
        }
    }

    @Override
    public void destroy() {
        // After this, both sub-filter fields are null, and the null checks in the other methods
        // skip those passes.
        super.destroy();

        if (grindingFilter != null) {
            grindingFilter.destroy();
            grindingFilter = null;
        }
        if (ruddyFilter != null) {
            ruddyFilter.destroy();
            ruddyFilter = null;
        }

    }

    /**
     * [0,1]到[0.49,0.99]映射
     */
    public final float toOpacity(float beauty) {
        // Caps beauty at 1, then returns 1 - ((1 - beauty) + 0.02) / 2. So 1 gives 0.99, 0.5 gives
        // 0.74 and 0 gives 0.49. Values below zero are not clamped here, and setOpacity only calls
        // this for positive values.
        final float maxOpacity = 1.0f;
        beauty = beauty > maxOpacity ? maxOpacity : beauty;
        float maxOpacityReduceNow = 1.0f - beauty;
        return (float)(1.0 - (maxOpacityReduceNow + 0.02) / 2d);
    }
}
