/*
 * Runs the same three-pass chain as the newer beauty filter: optional grinding, optional ruddy,
 * then its own smoothing shader. This version works at full resolution and uses a level uniform
 * instead of an opacity. applyParams forwards grinding strength and ruddy saturation to the
 * sub-filters and turns intensity into level through setLevel. Each enabled pass consumes the
 * previous pass's output texture. The shader also receives a step offset derived from the input
 * size, which is passed unchanged to both sub-filters.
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

public class OldGrindingBeautyFilter extends GlFilter implements AdjustableFilter {
    public int singleStepOffsetLocation;
    public int paramsLocation;
    /**
     * Zero turns the final pass off in processTexture. Any positive intensity maps to a level
     * between 1 and just under 6.
     */
    public float level = 0.0f;

    public GrindingFilter grindingFilter;
    public RuddyBeautyFilter ruddyFilter;

    public OldGrindingBeautyFilter(Context context) {
        this(context,
                "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                GlUtils.loadShader(context, "shader/filter_beauty/fragment_beauty_grinding_old.glsl"));
    }

    public OldGrindingBeautyFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);

        grindingFilter = new GrindingFilter(context);
        ruddyFilter = new RuddyBeautyFilter(context);
    }

    /**
     * Clamps the input to [0,1]. Zero stays 0, and any other value gives level = 6 - 5 * beauty.
     * So 1 gives 1, 0.5 gives 3.5, and values near zero approach 6, meaning higher intensity sends
     * a lower value to the params uniform.
     */
    public void setLevel(float beauty) {

        beauty = Math.max(Math.min(beauty, 1.0f), 0.0f);
        if (beauty!=0) {
            level = 5.0f - (beauty*5.0f+0.0f)+1.0f;
        }else {
            level=beauty;
        }
        setUniform1f(paramsLocation, level);
    }

    @Override
    public void applyParams(FilterParams params) {
        if (grindingFilter != null) {
            grindingFilter.setStrength(params.grindingStrength);
        }

        if (ruddyFilter != null) {
            ruddyFilter.setSaturation(params.ruddySaturation);
        }

        setLevel(params.intensity);
    }

    @Override
    public boolean renderFrame(int texture, FloatBuffer verticesBuffer, FloatBuffer textureCoordsBuffer) {
        int midInputTexture = texture;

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

        // Only the level decides whether this pass runs. The uniform location is not checked here.
        if (level > 0f) {
            midInputTexture = super.processTexture(midInputTexture, verticesBuffer, textureCoordsBuffer);
        }

        return midInputTexture;
    }

    @Override
    public void initFramebuffer(int width, int height) {
        // The framebuffer keeps the full input size, with no scale factor.
        super.initFramebuffer(width, height);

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

        singleStepOffsetLocation = GLES20.glGetUniformLocation(program, "singleStepOffset");
        paramsLocation = GLES20.glGetUniformLocation(program, "params");

        // Starting at level 0 keeps processTexture from running this pass until a positive
        // intensity is applied.
        setLevel(0.0f);
    }

    @Override
    public void setOutputSize(int width, int height) {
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
        inputWidth = width;
        inputHeight = height;
        // The offset is two texels per axis in texture coordinates. A 720-wide input gives an x
        // step of 2/720, about 0.00278. A zero width or height yields an infinite float rather
        // than an exception.
        setUniform2fv(singleStepOffsetLocation, new float[]{2.0f / width, 2.0f / height});

        if (grindingFilter != null) {
            grindingFilter.setInputSize(width, height);
        }
        if (ruddyFilter != null) {
            ruddyFilter.setInputSize(width, height);
        }
    }

    @Override
    public void destroy() {
        // Both sub-filters are released and set to null, so later calls skip them.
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
}
