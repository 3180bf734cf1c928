/*
 * Samples the camera frame through samplerExternalOES and writes it out changed only in
 * orientation: the vertex shader multiplies each texture coordinate by transformMatrix before the
 * fragment shader samples. The matrix comes from setTextureTransformMatrix, its uniform location
 * is found after the program links, and it is uploaded at the start of every draw.
 */
package app.gpu.filter;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * First pass of the render pipeline: draws the camera's external (OES) texture, oriented by the
 * SurfaceTexture's transform matrix, into an ordinary 2D texture.
 */
public class InputGlFilter extends GlFilter {
    public int transformMatrixLocation;
    /**
     * Starts as identity, so frames draw with unchanged coordinates until a matrix is set.
     */
    public float[] transformMatrix = new float[16];

    public InputGlFilter(Context context) {
        super(context,
                "uniform mat4 transformMatrix;                               \n" +
                        "attribute vec4 aPosition;                                   \n" +
                        "attribute vec4 aTextureCoord;                               \n" +
                        "varying vec2 textureCoordinate;                             \n" +
                        "void main() {                                               \n" +
                        "    gl_Position = aPosition;                                \n" +
                        "    textureCoordinate = (transformMatrix * aTextureCoord).xy;\n" +
                        "}                                                           \n",
                "#extension GL_OES_EGL_image_external : require                 \n" +
                        "precision mediump float;                                       \n" +
                        "varying vec2 textureCoordinate;                                \n" +
                        "uniform samplerExternalOES inputTexture;                       \n" +
                        "void main() {                                                  \n" +
                        "    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n" +
                        "}                                                              \n");
        Matrix.setIdentityM(transformMatrix, 0);
    }

    public void setTextureTransformMatrix(float[] matrix) {
        if (matrix != null) {
            // The caller's array is kept, not copied, so later writes into it show up at the next
            // draw; null keeps the current matrix.
            transformMatrix = matrix;
        }
    }

    @Override
    public int getTextureType() {
        // Reports the external target, which the samplerExternalOES in the fragment shader needs
        // the input bound to.
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    public void initProgram() {
        super.initProgram();
        transformMatrixLocation = GLES20.glGetUniformLocation(program, "transformMatrix");
    }

    @Override
    public void notifyDrawFrameBegin() {
        super.notifyDrawFrameBegin();
        // false means no transpose, so the 16 floats are taken in GL's column-major order.
        GLES20.glUniformMatrix4fv(transformMatrixLocation, 1, false, transformMatrix, 0);
    }
}
