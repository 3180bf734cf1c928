/*
 * Carries one bubble's settings as public fields filled once by the constructor: anchor view,
 * arrow look, colors, text, text size in sp, and the arrow offset used when positioning.
 */
package com.pelrono.dratanix.components.bubbleView;

import android.graphics.Color;
import android.view.View;

public class BubbleConfigure {
    public View anchorView;
    public BubbleLayout.Look look ;
    public int bubbleColor ;
    public String text;
    public int textColor;
    public int textSize ;
    /**
     * Pixels that JXBubView.positionBubble adds to or subtracts from the arrow position and the
     * bubble's Y.
     */
    public int lookOffset;

    public BubbleConfigure(View anchorView, BubbleLayout.Look look, int bubbleColor, String text, int textColor, int textSize,int lookOffset) {
        Color.parseColor("#F8635d");
        this.anchorView = anchorView;
        this.look = look;
        this.bubbleColor = bubbleColor;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.lookOffset = lookOffset;
    }
}
