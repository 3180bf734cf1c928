/*
 * Filter group whose filter's vertex shader applies two 4x4 uniform matrices to each vertex
 * position. The constructor adds that matrix filter to entries. onParamSet routes updates tagged
 * with the filter's class name to the uniforms of matching entries, keyed by the names the static
 * getters return. Vertex buffers pass through unchanged.
 */
package app.filter2;

import android.content.Context;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import app.filter.data.BaseFilter;
import app.filter.data.FilterEvents;
import app.filter.data.GlFilter;

public class MatrixFilterGroup extends FilterEvents {

    public MatrixFilterGroup() {
        BaseFilter filter = new MatrixFilter();

        // Adds the matrix filter to entries, the list that onParamSet searches.
        entries.add(filter);
    }

    /**
     * The type Matrix filter.
     */
    public static class MatrixFilter extends BaseFilter {

        public MatrixFilter() {
            // Register both matrix uniforms with their types and default values.
            uniformNames.add("transformMatrix");
            // Names, types and values are appended in step, so the same index in each list
            // describes one uniform.
            uniformTypes.add(GlFilter.MODE_DOUBLE);
            float[] matrix4f1 = new float[16];
            // The identity default leaves positions unchanged until a transform is set.
            Matrix.setIdentityM(matrix4f1, 0);
            uniformValues.add(matrix4f1);

            uniformNames.add("orthographicMatrix");
            uniformTypes.add(GlFilter.MODE_DOUBLE);
            float[] matrix4f2 = new float[16];
            // With left/right, bottom/top and near/far all spanning -1..1, orthoM yields the
            // identity except that z is scaled by -1, so x and y pass through and depth is
            // flipped.
            Matrix.orthoM(matrix4f2, 0, -1, 1.0f, -1, 1, -1, 1);
            uniformValues.add(matrix4f2);
        }

        /**
         * Gets transform matrix name.
         *
         * @return the transform matrix name
         */
        public static String getTransformMatrixName() {
            return "transformMatrix";
        }

        /**
         * Gets orthographic matrix name.
         *
         * @return the orthographic matrix name
         */
        public static String getOrthographicMatrixName() {
            return "orthographicMatrix";
        }

        @Override
        public String getVertexShader(Context context) {
            // The orthographic matrix sits to the right of the vector, which in GLSL multiplies by
            // its transpose; for the diagonal default this gives the same result as the left-side
            // product.
            return "attribute vec4 aPosition;\n"
                    + " attribute vec4 aTextureCoord;\n"
                    + " \n"
                    + " uniform mat4 transformMatrix;\n"
                    + " uniform mat4 orthographicMatrix;\n"
                    + " \n"
                    + " varying vec2 textureCoordinate;\n"
                    + " \n"
                    + " void main()\n"
                    + " {\n"
                    + "     gl_Position = transformMatrix * vec4(aPosition.xyz, 1.0) * orthographicMatrix;\n"
                    + "     textureCoordinate = aTextureCoord.xy;\n"
                    + " }";
        }

        @Override
        public FloatBuffer processBuffer(int program, FloatBuffer originalFloatBuffer, FloatBuffer displayTextureBuffer, float filterAndOutputFilterWidth, float filterAndOutputFilterHeight) {
            // Returns the position buffer untouched; the display buffer and sizes are ignored.
            return originalFloatBuffer;
        }

    }

    /**
     * Gets matrix filter name.
     *
     * @return the matrix filter name
     */
    public static String getMatrixFilterName() {
        return MatrixFilter.class.getSimpleName();
    }

    /**
     * Gets transform matrix key.
     *
     * @return the transform matrix key
     */
    public static String getTransformMatrixKey() {
        return MatrixFilter.getTransformMatrixName();
    }

    /**
     * Gets orthographic matrix key.
     *
     * @return the orthographic matrix key
     */
    public static String getOrthographicMatrixKey() {
        return MatrixFilter.getOrthographicMatrixName();
    }

    @Override
    public void onParamSet(String tag, String name, Object value) {
        // tag must be non-null; other tags are ignored.
        if (tag.equals(getMatrixFilterName())) {
            for (BaseFilter baseFilter : entries) {
                // Matches by simple class name, so every entry whose class is named MatrixFilter
                // receives the value; name should be one of the two uniform keys above.
                if (baseFilter.getClass().getSimpleName().equals(MatrixFilter.class.getSimpleName())) {
                    ((MatrixFilter) baseFilter).setUniformValue(name, value);
                }
            }
        }
    }
}
