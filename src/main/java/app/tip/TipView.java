/*
 * Describes a tip as a factory for its view plus placement hints: implementers must supply
 * createView, while placement defaults to centred with zero offsets and margins unless overridden.
 */
package app.tip;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public interface TipView<V extends View> {

    V createView(Context contxt);

    default int getGravity(){
        return Gravity.CENTER;
    }

    default int getXOffset(){
        return 0;
    }

    default int getYOffset(){
        return 0;
    }

    default float getHorizontalMargin(){
        return 0f;
    }

    default float getVerticalMargin(){
        return 0f;
    }

}
