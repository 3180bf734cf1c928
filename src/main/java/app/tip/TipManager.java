package app.tip;

import android.app.Application;

import app.config.TipConfig;

/**
 * Tip管理器
 */
public interface TipManager {

    /**
     * 初始化Manager
     * @param context Application对象
     */
    void init(Application context);

    /**
     * 显示传入的Tip
     * @param tip TipView实例
     */
    Tip show(TipView<?> tip);

    /**
     * 重新设置配置
     * @param newConfig 传入新配置
     */
    void setConfig(TipConfig newConfig);

    /**
     * Gives the Tip the implementation currently holds, of the same kind that show returns.
     */
    Tip getCurrentTip();

    void release();

}
