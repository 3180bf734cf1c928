/*
 * Turns a beauty filter and a custom filter on and off on a camera renderer, and writes beauty
 * levels into a shared FilterState. Each toggle first checks the current state, then calls the
 * renderer if it is still reachable through its weak reference, then notifies the listener. The
 * level setters only write fields of the FilterParams target held by the FilterState. setRenderer
 * hands that same FilterState to the renderer when it is attached. Renderer and listener are held
 * weakly, so each call skips whichever was never set or has been collected.
 */
package app.camera.beauty;

import com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderer;

import java.lang.ref.WeakReference;

import adjust.FilterParams;
import app.filter.model.FilterState;
import app.filter.model.Item;

/**
 * 滤镜控制器
 * 统一管理美颜与高级滤镜的切换、参数更新，并回调给监听器
 */
public class BeautyFilterController{
    public static final String TAG = "a";

    /**
     * The toggle callbacks fire only when the state check lets the call go ahead;
     * applyCustomFilter fires on every non-null filter.
     */
    public interface FilterListener {

        // 美颜开关状态回调
        void onBeautyToggled(boolean enabled);

        // 高级滤镜开关状态回调
        void onCustomFilterToggled(boolean enabled);
    }

    /**
     * Built in initParams together with a new FilterParams target. The same object is passed to
     * the renderer and returned by getBeautyParams, so holders of it see what the setters write.
     */
    public FilterState manager;
    /**
     * Null until setRenderer is called.
     */
    public WeakReference<JXCameraRenderer> rendererRef;
    public WeakReference<FilterListener> listenerRef;


    /**
     * Calling initParams here means manager and its target are never null after construction,
     * which the setters and the state queries depend on.
     */
    public BeautyFilterController() {
        initParams();
    }

    /**
     * Each step does nothing when its filter already reports off, so no callback fires for a
     * filter that is already off.
     */
    public void reset() {
        disableBeauty();
        disableCustomFilter();
    }

    /**
     * 关闭美颜
     */
    public void disableBeauty(){
        // Renderer and listener are touched only when the FilterState reports beauty as on.
        if (isBeautyEnabled()) {
            if (rendererRef != null && rendererRef.get() != null) {
                rendererRef.get().beauty_closeBeautyFilter();
            }
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onBeautyToggled(false);
            }
        }
    }

    /**
     * 是否开启美颜
     */
    public boolean isBeautyEnabled() {
        return manager.getEnabled();
    }

    /**
     * 启用美颜
     */
    public void enableBeauty(){
        if (!isBeautyEnabled()) {
            if (rendererRef != null && rendererRef.get() != null) {
                rendererRef.get().beauty_openBeautyFilter();
            }
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onBeautyToggled(true);
            }
        }
    }
    /**
     * 设置磨皮等级
     * @param smoothLevel 磨皮等级
     */
    public void setSmoothLevel(float smoothLevel) {
        // Stored as given, with no range check.
        manager.target.grindingStrength = smoothLevel;
    }

    /**
     * 设置美白亮度等级
     * @param whitenLevel 传入值，按 whitenLevel / 2 + 1 换算为亮度
     */
    public void setWhitenLevel(float whitenLevel) {
        // Worked values: 0 gives 1.0, 1 gives 1.5, 2 gives 2.0.
        manager.target.intensity = whitenLevel / 2 + 1f;
    }

    /**
     * 设置红润等级
     * @param ruddyLevel 红润等级
     */
    public void setRuddyLevel(float ruddyLevel) {
        // Stored as given, with no range check.
        manager.target.ruddySaturation = ruddyLevel;
    }




    /**
     * 应用自定义滤镜
     * @param filter 滤镜对象
     */
    public void applyCustomFilter(Item filter) {
        // A null filter returns before any renderer or listener call.
        if (filter == null) return;
        if (rendererRef != null && rendererRef.get() != null) {
            rendererRef.get().filter_changeCustomFilter(filter);
        }
        if (listenerRef != null && listenerRef.get() != null) {
            // There is no state check here, so the listener gets true on every apply, even when a
            // custom filter was already on.
            listenerRef.get().onCustomFilterToggled(true);
        }
    }


    /**
     * 关闭高级滤镜
     */
    public void disableCustomFilter(){
        if (isCustomFilterEnabled()) {
            if (rendererRef != null && rendererRef.get() != null) {
                rendererRef.get().filter_closeCustomFilter();
            }
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCustomFilterToggled(false);
            }
        }
    }

    /**
     * 是否开启高级滤镜
     */
    public boolean isCustomFilterEnabled() {
        // The custom filter's on state is read from the FilterState's locked flag.
        return manager.getLocked();
    }

    /**
     * 获取美颜管理器参数
     */
    public FilterState getBeautyParams() {
        return manager;
    }





    /**
     * Being final, this cannot be overridden, which matters because the constructor calls it.
     * Calling it again replaces manager and target, which drops any levels set earlier.
     */
    public final void initParams(){
        manager = new FilterState();
        manager.target = new FilterParams();
    }

    /**
     * 检查当前是否有任何滤镜处于开启状态
     */
    public boolean isAnyFilterEnabled() {
        return isBeautyEnabled() || isCustomFilterEnabled();
    }

    /**
     * 设置状态监听器
     */
    public void setListener(FilterListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly or
        // callbacks stop. Passing null makes every callback be skipped.
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * 设置渲染器并同步当前状态
     */
    public void setRenderer(JXCameraRenderer renderer) {
        this.rendererRef = new WeakReference<>(renderer);
        if(renderer!=null) {
            // The current FilterState is pushed on attach, so levels set before a renderer existed
            // reach it here.
            renderer.updateFiltersParam(getBeautyParams());
        }
    }
}
