/*
 * Wraps a platform Dialog, built from a layout with a confirm and a cancel button, and passes
 * their clicks to a ButtonListener. Calls must run in this order: constructor, build, listener
 * setters, show. build creates the buttons and the dialog that the later methods use. The click
 * handlers only call the listener and never close the dialog, so closing is left to the caller
 * through dismiss, after which build must run again before the next show.
 */
package app.dialog4;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.aochuan.dratanix.R;

public class ConfirmDialog
{

//********************************************************************************************************************//
//                                                  Subclass                                                          //
//********************************************************************************************************************//

	public interface ButtonListener
	{
		void onCancel();
		void onConfirm();
	}

//********************************************************************************************************************//
//                                                  Attribute                                                         //
//********************************************************************************************************************//

	public Context context;
	/**
	 * Null before build and after dismiss; applyLayout and dismiss check for this, show does not.
	 */
	public Dialog dialog;
	/**
	 * Confirm button, taken from the tv_delete view; setConfirmListener attaches to it.
	 */
	public Button deleteButton;
	public Button cancelButton;

//********************************************************************************************************************//
//                                             Constructor                                                            //
//********************************************************************************************************************//

	public ConfirmDialog(Context context)
	{
		this.context = context;
	}

	public ConfirmDialog build()
	{
		// Inflated without a parent, so the window size is set later by show or applyLayout rather
		// than taken from this layout.
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_delect, null);
		deleteButton = root.findViewById(R.id.tv_delete);
		cancelButton = root.findViewById(R.id.tv_cancel);
		dialog = new Dialog(context, R.style.DeleteDialog);
		dialog.setContentView(root);
		return this;
	}

	public void dismiss()
	{
		// The guard makes a repeated dismiss, or one before build, do nothing.
		if (dialog != null)
		{
			dialog.setCanceledOnTouchOutside(true);
			dialog.dismiss();
			dialog = null;
		}
	}

	public final void hideSystemUi(View v)
	{
		// Hides the status and navigation bars and lays content out as if they were absent, so
		// content does not shift when a swipe briefly brings the bars back in sticky immersive
		// mode.
		v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}


	/**
	 * Any type other than 0 to 3 leaves the window size unchanged.
	 */
	public void applyLayout(int type) {
		if (dialog != null) {
			Resources resources = context.getResources();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = displayMetrics.heightPixels;

			// 0 and 1: portrait sizing, 2 and 3: landscape sizing
			if (type == 0) {
				// On a 1080 by 2400 screen this gives 1080 wide by 2400 high, the same as when the
				// metrics report 2400 by 1080.
				dialog.getWindow().setLayout(screenWidth < screenHeight ? screenWidth : screenHeight, screenWidth < screenHeight ? screenHeight : screenWidth);
			} else if (type == 1) {
				dialog.getWindow().setLayout(screenWidth < screenHeight ? screenWidth : screenHeight, screenWidth < screenHeight ? screenHeight : screenWidth);
			} else if (type == 2) {
				// The same screen gives 2400 wide by 1080 high here; with equal sides both values
				// are that side.
				dialog.getWindow().setLayout(screenWidth < screenHeight ? screenHeight : screenWidth, screenWidth >= screenHeight ? screenHeight : screenWidth);
			} else if (type == 3) {
				dialog.getWindow().setLayout(screenWidth < screenHeight ? screenHeight : screenWidth, screenWidth >= screenHeight ? screenHeight : screenWidth);
			}
		}
	}

	/**
	 * Needs build to have run, since cancelButton is null before it; returns this for chaining.
	 */
	public ConfirmDialog setCancelListener(String text, final ButtonListener listener)
	{
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				listener.onCancel();
			}
		});
		return this;
	}

	/**
	 * Same contract as setCancelListener, wiring deleteButton to onConfirm.
	 */
	public ConfirmDialog setConfirmListener(String text, final ButtonListener listener)
	{
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				listener.onConfirm();
			}
		});
		return this;
	}

	/**
	 * Needs a dialog from build; sizes the window to the full screen in pixels.
	 */
	public void show() {
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setLayout(screenWidth, screenHeight);

		// The immersive flags are set on the dialog window's own decor view.
		hideSystemUi(dialog.getWindow().getDecorView());
		// Clearing FLAG_NOT_FOCUSABLE lets the dialog window take input focus.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
