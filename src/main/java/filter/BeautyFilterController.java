/*
 * Controls the beauty and custom filters of a camera preview by passing open, close and change
 * requests to a renderer and reporting changes to a listener, both held through weak references
 * that are checked on each use. Whether each filter is open is read from the BeautyParams object,
 * which these methods never switch on or off themselves, and open or close requests are skipped
 * when that state already matches. The constructor creates the params, and setRenderer hands the
 * current params object to the renderer.
 */
package filter;

import com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderer;

import java.lang.ref.WeakReference;

import beauty.BeautyParam;
import filterdata.BeautyParams;
import filterdata.CustomFilter;

/**
 * 滤镜的控制器
 */
public class BeautyFilterController
{
    
    public static final String TAG = "a";
    
    
    /**
     * 滤镜参数
     */
    public BeautyParams                                  filterParams;
    
    /**
     * 预览渲染器
     */
    public WeakReference<JXCameraRenderer> renderer;
    
    /**
     * 滤镜状态监听器
     */
    public WeakReference<FilterListener>                 listener;
    
    
    /**
     * 滤镜状态监听器
     */
    public interface FilterListener
    {
        /**
         * 美颜状态切换监听器
         *
         * @param open 是否开启美颜
         */
        void onBeautyToggled(boolean open);
        
        /**
         * 自定义滤镜状态切换监听器
         *
         * @param open 是否开启自定义滤镜
         */
        void onCustomFilterToggled(boolean open);
    }
    
    
    /**
     * 关闭美颜和自定义滤镜
     */
    public void restoreFilters()
    {
        // Beauty is closed before the custom filter, and each step is skipped if that filter is
        // already off.
        closeBeauty();
        closeCustomFilter();
    }
    
    /**
     * 关闭美颜
     */
    public void closeBeauty()
    {
        if ( this.isBeautyOpen() )
        {
            // The renderer is told first, then the listener; either one may already be collected
            // and is then skipped.
            if ( renderer != null && renderer.get() != null )
            {
                renderer.get().beauty_closeBeautyFilter();
            }
            if ( listener != null && listener.get() != null )
            {
                listener.get().onBeautyToggled( false );
            }
        }
    }
    
    /**
     * 是否已开启美颜
     *
     * @return 是否已开启美颜
     */
    public boolean isBeautyOpen()
    {
        return this.filterParams.isBeautyEnabled();
    }
    
    /**
     * 开启美颜
     */
    public void openBeauty()
    {
        // Does nothing when the params already report beauty as enabled.
        if ( !this.isBeautyOpen() )
        {
            if ( renderer != null && renderer.get() != null )
            {
                renderer.get().beauty_openBeautyFilter();
            }
            if ( listener != null && listener.get() != null )
            {
                listener.get().onBeautyToggled( true );
            }
        }
    }
    
    /**
     * 设置磨皮水平
     *
     * @param progress 磨皮进度
     */
    public void setBeautySmooth( float progress )
    {
        // The setters only write into beautyParam; no renderer call or listener event follows.
        this.filterParams.beautyParam.smoothLevel = progress;
    }
    
    /**
     * 设置美白水平
     *
     * @param progress 美白进度
     */
    public void setBeautyWhiten( float progress )
    {
        // Progress is mapped to progress / 2 + 1, so 0 gives 1.0, 1 gives 1.5 and 2 gives 2.0.
        this.filterParams.beautyParam.whitenLevel = progress / 2.0f + 1.0f;
    }
    
    /**
     * 设置红润水平
     *
     * @param progress 红润进度
     */
    public void setBeautyRuddy( float progress )
    {
        this.filterParams.beautyParam.ruddyLevel = progress;
    }
    
    /**
     * 切换自定义滤镜
     *
     * @param filter 要切换的自定义滤镜
     */
    public void changeCustomFilter( CustomFilter filter )
    {
        if ( filter == null )
        {
            return;
        }
        
        // Unlike open and close, there is no state check: the renderer is switched and the
        // listener is told the custom filter is on every time.
        if ( renderer != null && renderer.get() != null )
        {
            renderer.get().filter_changeCustomFilter( filter );
        }
        if ( listener != null && listener.get() != null )
        {
            listener.get().onCustomFilterToggled( true );
        }
    }
    
    /**
     * 关闭滤镜
     */
    public void closeCustomFilter()
    {
        if ( this.isCustomFilterOpen() )
        {
            if ( renderer != null && renderer.get() != null )
            {
                renderer.get().filter_closeCustomFilter();
            }
            if ( listener != null && listener.get() != null )
            {
                listener.get().onCustomFilterToggled( false );
            }
        }
    }
    
    /**
     * 是否已开启自定义滤镜
     *
     * @return 是否已开启自定义滤镜
     */
    public boolean isCustomFilterOpen()
    {
        return this.filterParams.isCustomFilterEnabled();
    }
    
    /**
     * 获取滤镜参数
     *
     * @return 滤镜参数
     */
    public BeautyParams getFilterParams()
    {
        return filterParams;
    }
    
    /**
     * 构造
     */
    public BeautyFilterController()
    {
        // The params are created here so the state checks have an object to read from the start.
        initFilterParams();
    }
    
    /**
     * 初始化滤镜参数
     */
    public final void initFilterParams()
    {
        // Replaces the params with a fresh object holding a new BeautyParam; a renderer already
        // given the old object through setRenderer is not handed the new one here.
        this.filterParams = new BeautyParams();
        this.filterParams.beautyParam = new BeautyParam();
    }
    
    
    /**
     * 是否开启滤镜(美颜、滤镜等)
     *
     * @return 是否开启滤镜(美颜、滤镜等)
     */
    public boolean isFilterActive()
    {
        return this.isBeautyOpen() || this.isCustomFilterOpen();
    }
    
    /**
     * 设置滤镜状态监听器
     *
     * @param l 滤镜状态监听器
     */
    public void setListener( FilterListener l )
    {
        this.listener = new WeakReference<>( l );
    }
    
    /**
     * 设置渲染器
     *
     * @param r 渲染器
     */
    public void setRenderer( JXCameraRenderer r )
    {
        this.renderer = new WeakReference<>( r );
        // A null renderer is stored as an empty reference and receives no params.
        if(r != null) {
            r.updateFiltersParam( getFilterParams() );
        }
    }
    
    
}
