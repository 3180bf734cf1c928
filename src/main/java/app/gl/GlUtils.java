/*
 * Stateless GL helpers that must run on a thread where a GL context is current, since none of them
 * creates one. Shader sources come from assets through readAssetText, compileShader feeds
 * createProgram, and createFramebuffer sets up render-target textures and then unbinds them.
 * Failures are logged and returned as 0 or null instead of being thrown.
 */
package app.gl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2 helpers of the render pipeline: buffers, shaders, programs, textures and
 * framebuffers.
 */
public final class GlUtils {
    public static final String TAG = "GlUtils";

    private GlUtils() {
    }

    /** The major GLES version the device reports, e.g. 3 for 0x30000. */
    public static int getGlEsVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        // A missing service or an undefined version falls back to 2, the version these GLES20
        // calls need.
        if (info == null || info.reqGlEsVersion == ConfigurationInfo.GL_ES_VERSION_UNDEFINED) {
            return 2;
        }
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x30002 gives 3.
        return info.reqGlEsVersion >> 16;
    }

    public static void checkGlError(String op) {
        // glGetError returns one recorded error flag per call, so only one pending error is logged
        // here.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Logger.error(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, in a direct buffer with native byte order, which is the form GL
        // reads vertex data from.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        // Rewinding to 0 lets the attribute pointer read from the first element.
        buffer.position(0);
        return buffer;
    }

    public static boolean isBufferEqual(FloatBuffer buffer, float[] coords) {
        // Compares by capacity and absolute index, ignoring the buffer's position and limit.
        if (buffer == null || coords == null || buffer.capacity() != coords.length) {
            return false;
        }
        for (int i = 0; i < coords.length; i++) {
            if (buffer.get(i) != coords[i]) {
                return false;
            }
        }
        return true;
    }

    /** A text file from the app's assets, such as a shader source; null when it cannot be read. */
    public static String readAssetText(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Bytes are decoded as UTF-8 only after the whole asset has been read, so a multi-byte
            // character split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error(TAG, "cannot read asset " + path + ": " + e);
            return null;
        }
    }

    /**
     * Same as readAssetText, so a missing asset gives a null shader source.
     */
    public static String loadShader(Context context, String path) {
        return readAssetText(context, path);
    }

    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile deletes the shader and returns 0, which createProgram treats as
        // failure.
        if (status[0] == 0) {
            Logger.error(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Links a program from two shader sources; 0 on failure. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting after the link only flags the shaders; they stay attached and are freed when
        // the program is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] != GLES20.GL_TRUE) {
            Logger.error(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /** An external (OES) texture for the camera's frames. */
    public static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("createTexture");
        return textures[0];
    }

    public static void deleteTexture(int texture) {
        // -1 marks "no texture" and is skipped; GL silently ignores a delete of name 0.
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    /** Fills framebuffers[i] with a framebuffer drawing into a new RGBA texture textures[i]. */
    public static void createFramebuffer(int[] framebuffers, int[] textures, int width, int height) {
        // Both arrays get names for their full length, but pairs are set up only up to the shorter
        // array's length.
        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < framebuffers.length && i < textures.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // A null data pointer allocates width x height RGBA storage without uploading pixels;
            // for example, 1080x1920 takes about 8.3 MB per texture.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            // No mipmaps are built, so the min filter must be a non-mipmap one such as LINEAR for
            // the texture to be complete.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        // Restoring binding 0 leaves the default framebuffer as the caller's draw target.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        checkGlError("createFramebuffer");
    }

    /** Unbinds textures, framebuffer and program, so the next user starts from a clean state. */
    public static void resetGlState() {
        // Both texture targets are cleared because the camera pass uses the external target and
        // the other passes use GL_TEXTURE_2D; only the active texture unit is affected.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
    }
}
