/*
 * Holds the settings for one guide bubble: its text, colours, font size, arrow side, arrow offset
 * and the view it is shown for. Each getter and setter reads or writes one field directly, and the
 * field initialisers supply the defaults.
 */
package com.pelrono.dratanix.model.opInstructions;

import android.graphics.Color;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 操作指引model
 */

public class JXOperationInstructionModel {
    /**
     * Holds one of the ArrowPosType_ constants, 0 to 3. It defaults to ArrowPosType_Bottom, and
     * setArrowPos stores any int without checking it.
     */
    private int mArrowPos = ArrowPosType_Bottom;
    private String mBubbleText;
    /**
     * Color.parseColor turns the six-digit hex string into an ARGB int with full alpha, so the
     * default background is opaque.
     */
    private int mBubbleBgColor = Color.parseColor("#F8635d");
    private int mBubbleTextColor = Color.WHITE;
    /// 气泡与气泡箭头之间的间隔
    private int mBubbleArrowOffset = 100;
    /// 字体大小
    private int mBubbleFontSize = 14;
    /// 显示该气泡的view
    private View mShowBubbleView;

    public int getBubbleArrowOffset() {
        return mBubbleArrowOffset;
    }

    public int getArrowPos() {
        return mArrowPos;
    }

    public int getBubbleBgColor() {
        return mBubbleBgColor;
    }

    public int getBubbleFontSize() {
        return mBubbleFontSize;
    }

    public String getBubbleText() {
        return mBubbleText;
    }

    public int getBubbleTextColor() {
        return mBubbleTextColor;
    }

    public View getShowBubbleView() {
        return mShowBubbleView;
    }

    public void setArrowPos(int arrowPos) {
        mArrowPos = arrowPos;
    }

    public void setBubbleArrowOffset(int bubbleArrowOffset) {
        mBubbleArrowOffset = bubbleArrowOffset;
    }

    public void setBubbleBgColor(int bubbleBgColor) {
        mBubbleBgColor = bubbleBgColor;
    }

    public void setBubbleFontSize(int bubbleFontSize) {
        mBubbleFontSize = bubbleFontSize;
    }

    public void setBubbleText(String bubbleText) {
        mBubbleText = bubbleText;
    }

    public void setBubbleTextColor(int bubbleTextColor) {
        mBubbleTextColor = bubbleTextColor;
    }

    /**
     * Keeps a reference to the view itself until it is replaced or set to null.
     */
    public void setShowBubbleView(View showBubbleView) {
        mShowBubbleView = showBubbleView;
    }

    /// 气泡箭头的位置常量枚举
    @Retention(RetentionPolicy.SOURCE)
    public @interface ArrowPosType {
    }

    /**
     * 气泡在左侧
     */
    public static final int ArrowPosType_Left = 0;
    /**
     * 气泡在顶部
     */
    public static final int ArrowPosType_Top = 1;
    /**
     * 气泡在右侧
     */
    public static final int ArrowPosType_Right = 2;
    /**
     * 气泡在底部
     */
    public static final int ArrowPosType_Bottom = 3;
}
