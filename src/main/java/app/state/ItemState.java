package app.state;

/**
 * 項目狀態控制的介面
 */
public interface ItemState {

    /**
     * Implementations report selection, position and visibility; nothing here changes them.
     */
    boolean isSelected();

    /**
     * 取得項目位置
     * @return 位置
     */
    int getPosition();

    boolean isVisible();
}
