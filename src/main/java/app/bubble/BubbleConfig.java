/*
 * Holds the settings for one bubble: the anchor view, its look, the arrow offset, the text and the
 * left, top and right margins, all set once by the constructor and public for reading.
 */
package app.bubble;

import android.graphics.Color;
import android.view.View;

import com.pelrono.dratanix.components.bubbleView.BubbleLayout;

public class BubbleConfig
{
	public View view ;
	public BubbleLayout.Look look  ;
	public int arrowOffset, marginLeft, marginTop, marginRight;
	public String text ;

	public BubbleConfig(View view, BubbleLayout.Look look, int arrowOffset, String text,
	                    int marginLeft, int marginTop, int marginRight )
	{
		Color.parseColor("#F8635d");

		this.view = view ;
		this.look = look;
		this.arrowOffset = arrowOffset;
		this.text = text;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;

	}
}
