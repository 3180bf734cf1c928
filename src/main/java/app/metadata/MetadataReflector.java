/*
 * Reads boolean metadata from a MediaPlayer through reflection. initMetadata must run first: it
 * calls the player's getMetadata method and keeps the result in the shared static metadataTarget.
 * hasMetadata and getMetadataBoolean then call that object's has and getBoolean methods with an
 * int key. isMetadataReady reports whether initMetadata stored a result.
 */
package app.metadata;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MetadataReflector {

    public static Object metadataTarget;

    public static final boolean ENABLE_SECOND = false;
    public static final boolean ENABLE_FIRST = false;

    public static final int KEY_FIRST = 1;
    public static final int KEY_SECOND = 2;
    public static final int KEY_THIRD = 3;
    public static final int KEY_FOURTH = 4;

    /**
     * All members are static, and making an instance throws.
     */
    public MetadataReflector() {
        throw new RuntimeException("Not allowed instances");
    }

    public static boolean getMetadataBoolean(int key) {
        Method method = findGetBooleanMethod(metadataTarget.getClass());

        try {
            // The result is unboxed from Boolean. A reflection failure is printed and falls
            // through to false, so false also stands for an error, not only for a false value.
            return  (Boolean) method.invoke(metadataTarget, key);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 查找 'metadataTarget' 类的 getBoolean 方法.
     *
     * @return 成功返回 Method 对象, 失败返回 null
     */
    public static Method findGetBooleanMethod(Class clazz) {
        // Matches by name alone and returns the first declared method found, whatever its
        // parameters; getDeclaredMethods does not include inherited methods.
        for (Method method : clazz.getDeclaredMethods()) {
            if (TextUtils.equals(method.getName(), "getBoolean"))
                return method;
        }

        return null;
    }

    /**
     * 查找 'metadataTarget' 类的 has 方法.
     *
     * @return 成功返回 Method 对象, 失败返回 null
     */
    public static Method findHasMethod(Class clazz) {
        for (Method method : clazz.getDeclaredMethods()) {
            if (TextUtils.equals(method.getName(), "has"))
                return method;
        }

        return null;
    }

    /**
     * 查找 MediaPlayer 类的 getMetadata 方法.
     *
     * @return 成功返回 Method 对象, 失败返回 null
     */
    public static Method findGetMetadataMethod() {
        for (Method method : MediaPlayer.class.getDeclaredMethods()) {
            if (TextUtils.equals(method.getName(), "getMetadata"))
                return method;
        }

        return null;
    }

    public static boolean hasMetadata(int key) {
        Method method = findHasMethod(metadataTarget.getClass());

        try {
            return  (Boolean) method .invoke(metadataTarget, key);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 初始化 metadatas
     *
     * @param player 需要获取metadatas的MediaPlayer
     */
    public static void initMetadata(MediaPlayer player) {
        Method getMetadataMethod = findGetMetadataMethod();
        // When there is no such method, metadataTarget is cleared, so isMetadataReady then returns
        // false.
        if (getMetadataMethod == null) {
            metadataTarget = null;
            return;
        }

        // Lets invoke reach the method even when it isn't public.
        getMetadataMethod.setAccessible(true);

        try {
            // Passes false for both boolean parameters and replaces any earlier target.
            metadataTarget = getMetadataMethod.invoke(player, (Object)false, (Object)false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // Each failure path leaves metadataTarget null rather than holding a stale object from
            // an earlier player.
            metadataTarget = null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            metadataTarget = null;
        }
    }

    public static boolean isMetadataReady() {
        return metadataTarget != null;
    }

}
