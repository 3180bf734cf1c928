/*
 * Stand-in for the system's screen-capture consent (MediaProjectionManager's permission screen):
 * grant() is the result data that screen hands back on "Start now", carrying a projection token
 * (IMediaProjection) that answers like the system one: valid, video allowed, every call recorded
 * in calls ("start", "stop", "notifyVirtualDisplayCreated", ...).
 */
package standin;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProjectionStandIn {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static Intent grant() {
        calls.clear();
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    // Calls are only recorded: start, stop and the rest project nothing, and every
                    // boolean query answers true.
                    calls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return binder;
                    if (type == boolean.class) return true;
                    if (type == int.class) return method.getName().equals("applyVirtualDisplayFlags") ? args[0] : 0;
                    return null;
                });
        binder = new Binder();
        binder.attachInterface(token, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    private static Binder binder;
}
