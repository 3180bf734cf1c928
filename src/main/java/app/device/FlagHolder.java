package app.device;

/**
 * 标志持有类
 * 
 * 用于存储布尔标志的封装类
 * 
 * 主要功能：
 * - 存储布尔标志值
 * - 支持null状态表示未设置
 */
public class FlagHolder {
    /** 标志值 - Boolean对象（true/false/null） */
    public Boolean value = null;
}
