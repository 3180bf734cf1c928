/*
 * Immersive dialog that hosts a Bluetooth search view as a centered square sized from the screen
 * width. Every constructor runs setupWindow and then setupContent, in that order, because the
 * content size uses the screen width that setupWindow reads.
 */
package ui.search;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.dialog.ImmersiveDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.bluetooth.search.JXBlueToothSearchView;

public class BluetoothSearchDialog extends ImmersiveDialog
{
    public JXBlueToothSearchView searchView;
    public float density;
    public float screenWidth;

    public BluetoothSearchDialog(@NonNull Context context)
    {
        super(context);
        setupWindow();
        setupContent();
    }

    public BluetoothSearchDialog(@NonNull Context context, int themeResId)
    {
        super(context, themeResId);
        setupWindow();
        setupContent();
    }

    public BluetoothSearchDialog(@NonNull Context context, boolean cancelable,
                                 @Nullable DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        setupWindow();
        setupContent();
    }

    private void onShowClearDim(DialogInterface dialog)
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public final void setupWindow()
    {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        density = dm.density;
        // Both values come from the display metrics, and the width is in pixels.
        screenWidth = dm.widthPixels;

        Window window = getWindow();
        if (window != null)
        {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            // Removes the default window background so only the content view is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(attributes);
            // 显示前不可获取焦点，显示后再清除该标志
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // The show listener removes the not-focusable flag once the window is shown, so the
            // dialog can take focus and input from then on.
            setOnShowListener(dialog -> onShowClearDim(dialog));
        }
        bindBackKey(this);
    }

    public final void setupContent()
    {
        searchView = new JXBlueToothSearchView(getContext());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        // The square is 82% of the screen width, truncated to an int. For example, a screen 1080
        // px wide gives 885.6, so the view is 885 by 885.
        params.width = (int) (screenWidth * 0.82);
        params.height = params.width;
        setContentView(searchView, params);
    }

    public JXBlueToothSearchView getSearchView()
    {
        return searchView;
    }

    /**
     * Passes the flag to the search view's append mode, and does nothing if the view is null.
     */
    public void setScanning(boolean append)
    {
        if (searchView != null)
        {
            searchView.setAppendMode(append);
        }
    }
}
