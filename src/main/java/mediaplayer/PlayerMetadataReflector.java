/*
 * Reads MediaPlayer metadata through reflection, finding getMetadata by name instead of calling it
 * directly. initMetadata must run first: it stores the returned metadata object in a static field.
 * hasMetadata and getMetadataBoolean then look up has and getBoolean on that object's class and
 * invoke them with an int key. Caught failures are printed and turn into null or false.
 */
package mediaplayer;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PlayerMetadataReflector {
    public static final boolean FLAG_A = false;
    public static final boolean FLAG_B = false;
    public static final int TYPE_C = 0x1;
    public static final int TYPE_D = 0x2;
    public static final int TYPE_E = 0x3;
    public static final int TYPE_F = 0x4;
    public static Object playerMetadata;

    /**
     * Throws so the class is used only through its static methods.
     */
    public PlayerMetadataReflector() {
        throw new RuntimeException("Not allowed instances");
    }

    /**
     * Returns the first declared method named getMetadata, or null if there is none; overloads are
     * not told apart by their parameters.
     */
    public static Method findMetadataMethod() {
        for (Method method : MediaPlayer.class.getDeclaredMethods()) {
            if (TextUtils.equals(method.getName(), "getMetadata")) {
                return method;
            }
        }
        return null;
    }

    public static Method findHasMethod(Class clz) {
        for (Method method : clz.getDeclaredMethods()) {
            if (TextUtils.equals(method.getName(), "has")) {
                return method;
            }
        }
        return null;
    }

    public static Method findGetBooleanMethod(Class clz) {
        for (Method method : clz.getDeclaredMethods()) {
            if (TextUtils.equals(method.getName(), "getBoolean")) {
                return method;
            }
        }
        return null;
    }

    public static void initMetadata(MediaPlayer player) {
        Method applyMethod = findMetadataMethod();
        if (applyMethod == null) {
            playerMetadata = null;
            return;
        }
        applyMethod.setAccessible(true);
        try {
            // Calls getMetadata with two false arguments. A missing method or a caught failure
            // leaves playerMetadata null, which isInitialized reports.
            playerMetadata = applyMethod.invoke(player, false, FLAG_B);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            playerMetadata = null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            playerMetadata = null;
        }
    }

    public static boolean isInitialized() {
        return playerMetadata != null;
    }

    /**
     * playerMetadata must already be set, because its class is read before the try block.
     */
    public static boolean hasMetadata(int key) {
        Method hasMthd = findHasMethod(playerMetadata.getClass());
        try {
            return (boolean) hasMthd.invoke(playerMetadata, key);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same lookup as hasMetadata but through getBoolean; any caught failure falls through
     * to false.
     */
    public static boolean getMetadataBoolean(int key) {
        Method hasMthd = findGetBooleanMethod(playerMetadata.getClass());
        try {
            return (boolean) hasMthd.invoke(playerMetadata, key);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

}
