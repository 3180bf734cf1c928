/*
 * Shared coordinate arrays for drawing a textured full-screen quad; each row is one vertex, and
 * every texture array pairs row by row with VERTEX_COORDS.
 */
package app.gl;

/**
 * Full-screen quad coordinates, in triangle-strip order: bottom-left, bottom-right, top-left,
 * top-right.
 */
public final class GlConstants {

    public static final float[] VERTEX_COORDS = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    /**
     * Texture origin 0,0 goes to the bottom-left vertex, so an image is drawn upright under GL's
     * bottom-up convention.
     */
    public static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    /** Upside down, for textures read back with the origin at the top. */
    public static final float[] TEXTURE_COORDS_FLIPPED = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f,
    };

    /** Rotated 90 degrees clockwise. */
    public static final float[] TEXTURE_COORDS_ROTATE_90 = {
            1f, 0f,
            1f, 1f,
            0f, 0f,
            0f, 1f,
    };

    /** The camera's external texture; its own transform matrix orients it. */
    public static final float[] INPUT_TEXTURE_COORDS = TEXTURE_COORDS;

    /**
     * This is the same array object as TEXTURE_COORDS and INPUT_TEXTURE_COORDS, so writing into
     * any one of them changes all three.
     */
    public static final float[] DISPLAY_TEXTURE_COORDS = TEXTURE_COORDS;

    private GlConstants() {
    }
}
