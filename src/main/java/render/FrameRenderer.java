/*
 * Copies a shared 2D texture into an encoder's input surface. The constructor builds its own EGL
 * core on a context shared with the caller's, makes the window surface current and compiles the
 * program. Each drawFrame binds that surface again, draws a full-viewport quad through the texture
 * matrix, stamps the presentation time and swaps, which hands the frame to the encoder. release
 * tears these down in reverse order.
 */
package render;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.pelrono.medialibrary.recorder.params.RecordParams;
import com.pelrono.medialibrary.recorder.params.RecorderParams;

import java.nio.FloatBuffer;

import app.gl.GlUtils;
import egl.EglCore;
import egl.WindowSurface;

/**
 * Draws the camera pipeline's 2D output texture into an encoder's input surface, on an EGL context
 * that shares textures with the pipeline's context; each frame carries its presentation time.
 */
public class FrameRenderer {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    /**
     * Two triangles as a triangle strip covering clip space from -1 to 1, two floats per vertex.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates matching VERTICES one to one, so the whole texture fills the viewport
     * before uTexMatrix is applied.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /**
     * A 4x4 identity in column-major order, used when no valid matrix is given.
     */
    private static final float[] IDENTITY = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};

    private final EglCore eglCore;
    private final WindowSurface windowSurface;
    private final int program;
    private final FloatBuffer vertexBuffer = GlUtils.createFloatBuffer(VERTICES);
    private final FloatBuffer texBuffer = GlUtils.createFloatBuffer(TEX_COORDS);
    private final float[] texMatrix;
    private final int width;
    private final int height;

    /**
     * @param width  the encoder's width; the height comes from params (or equals width without them)
     * @param params video size and texture matrix of the recording, may be null
     */
    /** A renderer for a recording: landscape size and transform of the recorder's params. */
    public static FrameRenderer forRecording(EGLContext eglContext, Surface surface, RecorderParams recorderParams) {
        RecordParams size = new RecordParams();
        // The video is always landscape: the longer side is the width and the shorter side the
        // height, as in MediaRecorderCore.
        size.videoWidth = Math.max(recorderParams.width, recorderParams.height);
        size.videoHeight = Math.min(recorderParams.width, recorderParams.height);
        size.matrix = recorderParams.transformMatrix;
        return new FrameRenderer(eglContext, size.videoWidth, size, surface);
    }

    public FrameRenderer(EGLContext eglContext, int width, @Nullable RecordParams params, Surface surface) {
        eglCore = new EglCore(eglContext, 2, true);
        windowSurface = new WindowSurface(eglCore, surface, false);
        // Must be current before createProgram, because GL calls act on the current context.
        windowSurface.makeCurrent();
        program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        this.width = width;
        // Without params, or with a height of 0 or less, the output is square (height equals
        // width).
        this.height = params != null && params.videoHeight > 0 ? params.videoHeight : width;
        // Only a 16-entry array is accepted as a 4x4 matrix; anything else falls back to IDENTITY.
        texMatrix = params != null && params.matrix != null && params.matrix.length == 16 ? params.matrix : IDENTITY;
    }

    /**
     * @param timestamp presentation time in nanoseconds
     */
    public void drawFrame(int texture, long timestamp) {
        // Made current on every call, so the draw goes into this encoder surface even if another
        // surface was current before.
        windowSurface.makeCurrent();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glEnableVertexAttribArray(position);
        // Stride 8 is two floats of 4 bytes each, which matches the 2-component layout of VERTICES
        // and TEX_COORDS.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The timestamp must be set before swapBuffers, because the swap submits the frame with
        // that time.
        windowSurface.setPresentationTime(timestamp);
        windowSurface.swapBuffers();
    }

    public void release() {
        // The program is deleted while the context is still alive, before the surface and then the
        // EGL core are released.
        GLES20.glDeleteProgram(program);
        windowSurface.release();
        eglCore.release();
    }
}
