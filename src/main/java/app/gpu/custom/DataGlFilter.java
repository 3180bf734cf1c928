/*
 * Turns filter data into GPU passes: the constructor wraps each data entry in an EntryFilter and
 * appends it to the inherited filters list in entry order. Each EntryFilter compiles the entry's
 * sources and uploads its textures from assets at once. At each frame it binds those textures to
 * units 1 and up and sends the numeric uniform values, keeping unit 0 free. destroy frees the
 * uploaded textures after the base cleanup.
 */
package app.gpu.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.filter.data.FilterEvents;
import app.gl.Logger;
import app.gpu.filter.ChainedFilter;

/**
 * A filter built from filter data: one pass per entry of the FilterEvents, each with the entry's
 * shaders, its float uniforms and its textures (read from the entry's asset folder).
 */
public class DataGlFilter extends ChainedFilter {
    public static final String TAG = "DataGlFilter";
    public FilterEvents filterEvents;

    public DataGlFilter(Context context, FilterEvents filterEvents) {
        super(context);
        this.filterEvents = filterEvents;
        // Pass order follows entries order, and an empty list gives a chain with no passes.
        for (app.filter.data.GlFilter entry : filterEvents.entries) {
            filters.add(new EntryFilter(context, entry));
        }
    }

    /** One pass: the entry's program, its textures on units 1.., its float uniforms. */
    public static class EntryFilter extends app.gpu.filter.GlFilter {
        public app.filter.data.GlFilter entry;
        /**
         * Parallel arrays indexed like entry.textureParams; -1 in either one marks a texture that
         * is skipped when drawing.
         */
        public int[] textureIds;
        public int[] textureLocations;

        public EntryFilter(Context context, app.filter.data.GlFilter entry) {
            super(context, entry.getVertexSource(context), entry.getFragmentSource(context));
            this.entry = entry;
            loadTextures(context);
        }

        public final void loadTextures(Context context) {
            // Textures are read only here, so params added to the entry later are not loaded.
            int count = entry.textureParams.size();
            textureIds = new int[count];
            textureLocations = new int[count];
            for (int i = 0; i < count; i++) {
                app.filter.data.GlFilter.TextureParam param = entry.textureParams.get(i);
                // A name that the linked program lacks gives -1.
                textureLocations[i] = GLES20.glGetUniformLocation(program, param.name);
                // The asset path is the entry name, a separator, then the param's path.
                textureIds[i] = loadTexture(context, entry.name + File.separator + param.path);
            }
        }

        public static int loadTexture(Context context, String assetPath) {
            Bitmap bitmap;
            try (InputStream in = context.getAssets().open(assetPath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Logger.error(TAG, "filter texture missing: " + assetPath);
                return -1;
            }
            // decodeStream returns null for data it cannot decode; that case also gives -1, but
            // without a log line.
            if (bitmap == null) {
                return -1;
            }
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // texImage2D has already copied the pixels into GL, so the bitmap can be recycled at
            // once.
            bitmap.recycle();
            return ids[0];
        }

        @Override
        public void notifyDrawFrameBegin() {
            super.notifyDrawFrameBegin();
            for (int i = 0; i < textureIds.length; i++) {
                // Texture i goes on unit 1 + i and its sampler gets that unit number; for example,
                // the second texture binds to GL_TEXTURE2 with value 2.
                if (textureIds[i] != -1 && textureLocations[i] != -1) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
                    GLES20.glUniform1i(textureLocations[i], 1 + i);
                }
            }
            // Names and values pair by index up to the shorter list, and values that are not
            // numbers are skipped.
            for (int i = 0; i < entry.uniformNames.size() && i < entry.uniformValues.size(); i++) {
                Object value = entry.uniformValues.get(i);
                if (value instanceof Number) {
                    // The location is looked up again on every frame, not cached.
                    int location = GLES20.glGetUniformLocation(program, entry.uniformNames.get(i));
                    GLES20.glUniform1f(location, ((Number) value).floatValue());
                }
            }
            // Makes unit 0 active again, so later texture binds go to unit 0 instead of the last
            // unit used above.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }

        @Override
        public void destroy() {
            super.destroy();
            // Only textures that loaded are deleted, because -1 entries were never created.
            for (int id : textureIds) {
                if (id != -1) {
                    GLES20.glDeleteTextures(1, new int[]{id}, 0);
                }
            }
        }
    }
}
