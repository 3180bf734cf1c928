/*
 * Shows a vertical list of language options in the toolbar body. When the user picks one, a
 * confirm dialog appears; on confirm the chosen index goes to LanguagePresenter, a loading spinner
 * shows, and the screen closes two seconds later. onContentReady builds the RecyclerView first.
 * onLayoutFinished then creates the presenter and attaches its adapter, and it skips the adapter
 * if the list view is absent. The presenter calls back onLanguageSelected through the LanguageView
 * interface. The delayed runnable and the loading timeout both end in onLoadingCancelled.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainPersonAbout.language;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cg.LoadingDialog;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.JXBaseToolbarActivity;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;

import app.util.ThreadUtils;
import views.ViewHelper;
import app.dialog3.TextStyle;
import app.pause.OrientationManager;
import kd.LanguageAdapter;
import ui.languages.LanguagePresenter;
import md.LanguageOption;
import toolbar.ToolbarConfig;
import toast.ToastUtils;
import ui.video.SpacingItemDecoration;

public class JXChangeLanguageActivity
  extends JXBaseToolbarActivity
  implements LanguagePresenter.LanguageView
{
  public static final String TAG = "JXChangeLanguageActivity";

  /**
   * Holds the index of the most recent selection. The confirm handler reads this field when
   * pressed, not a value captured when the dialog was built, so a later selection replaces an
   * earlier one.
   */
  public int selectedIndex;

  public LanguagePresenter presenter;

  public RecyclerView recyclerView;

  @Override
  public void onContentReady()
  {
    addRecyclerView(bodyLayout);
  }

  @Override
  public void onLayoutFinished()
  {
    // The null check makes any later call reuse the existing presenter instead of building another
    // one.
    if (presenter == null)
    {
      presenter = new LanguagePresenter(this);
      presenter.setView(this);
    }
    // Attaching the adapter depends on addRecyclerView having run in onContentReady.
    if (recyclerView != null)
    {
      LanguageAdapter languageAdapter = presenter.getAdapter();
      recyclerView.setAdapter(languageAdapter);
    }
  }

  @Override
  public ToolbarConfig getThemeConfig()
  {
    ToolbarConfig config = new ToolbarConfig();
    config.title = getString(R.string.personal_center_change_language);
    return config;
  }

  @Override
  public void onLanguageSelected(int index, LanguageOption languageOption)
  {
    this.selectedIndex = index;
    // The dialog text has three lines: the confirmation prompt, then the option's name, then its
    // tip.
    String message = getString(R.string.personal_center_change_language_sure) + "\n" + languageOption.name + "\n" +
      languageOption.tip;

    int orientation = OrientationManager.getInstance().getOrientation();
    TextStyle style = new TextStyle();
    style.orientation = orientation;
    JXBaseDialogView dialogView = new JXCustomMessageDialog(this, rootLayout, style, message);
    dialogView.customDialogListener = new JXCustomMessageDialog.CustomDialogListener()
      {
        @Override
        public void onDialogSure(JXCustomMessageDialog dialog)
        {
          if (presenter != null)
          {
            presenter.selectLanguage(selectedIndex);
          }

          // The 5000 ms loading timeout outlasts the 2000 ms delay below, so normally the runnable
          // dismisses the spinner. The timeout listener covers the case where that does not
          // happen.
          showLoadingView(5000);
          ThreadUtils.runDelayed(2000L, new Runnable()
            {
              @Override
              public void run()
              {
                onLoadingCancelled();
                ToastUtils.show(JXChangeLanguageActivity.this, getString(R.string.personal_center_change_language_success));
                // Closes this screen once success has been reported.
                finish();
              }
            });
        }
      };
    dialogView.show();
  }

  @Override
  public void showLoadingView(int timeout)
  {
    // Only the timeout varies between calls; the message is empty and the other numbers are zero.
    String message = "";
    int timeoutMn = 0, timeSc = 0, imageId = R.drawable.loading_view;
    showLoadingDialog(message, 0, timeout, timeoutMn, timeSc, imageId, new LoadingDialog.TimeoutListener()
      {
        @Override
        public void onTimeout()
        {
          onLoadingCancelled();
        }
      });
  }

  @Override
  public void onLoadingCancelled()
  {
    // This guard means a second call does nothing, for example when the timeout fires after the
    // runnable has already dismissed the dialog.
    if (isLoadingShowing())
    {
      dismissLoadingDialog();
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (presenter != null)
    {
      // With the presenter cleared, a dialog confirmed after destruction skips selectLanguage
      // through the null check in onDialogSure.
      presenter = null;
    }
  }

  public final void addRecyclerView(ConstraintLayout layout)
  {
    int parentId = layout.getId();
    RecyclerView recyclerView = new RecyclerView(this);
    ViewHelper.assignId(recyclerView);
    recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 20));
    // Kept in the field so onLayoutFinished can attach the presenter's adapter later.
    this.recyclerView = recyclerView;
    // A MATCH_CONSTRAINT height with top and bottom constraints stretches the list to fill the
    // parent. Side margins are 25 dp, e.g. 75 px at density 3.0.
    ViewGroup.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
    ((ConstraintLayout.LayoutParams) params).leftMargin = (int) (25 * screenDensity);
    ((ConstraintLayout.LayoutParams) params).rightMargin = (int) (25 * screenDensity);
    ((ConstraintLayout.LayoutParams) params).leftToLeft = parentId;
    ((ConstraintLayout.LayoutParams) params).rightToRight = parentId;
    ((ConstraintLayout.LayoutParams) params).topToTop = parentId;
    ((ConstraintLayout.LayoutParams) params).bottomToBottom = parentId;
    layout.addView(recyclerView, params);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(manager);
  }

  public static void start(Context context)
  {
    // Carries no extras, because nothing in this screen reads from the intent.
    Intent intent = new Intent(context, JXChangeLanguageActivity.class);
    context.startActivity(intent);
  }
}
