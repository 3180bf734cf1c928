/*
 * When the given view is a CoordinatorLayout, turns off the host layout's own scrolling and
 * forwards offset changes from each AppBarLayout child to the callback as two flags: fully
 * expanded and fully collapsed. Any Throwable is caught and printed.
 */
package app.layout2;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.page.PageHost;
import app.scroll.ScrollCallback;

public class CoordinatorHelper {

    public static void bindAppBarScroll(View view, PageHost host, ScrollCallback callback) {
        try {
            if(view instanceof CoordinatorLayout) {
                host.getLayout().setScrollEnabled(false);
                ViewGroup group = (ViewGroup)view;
                // Walks the children from last to first, and every AppBarLayout found gets its own
                // listener.
                for(int i = group.getChildCount() - 1; i >= 0; i--) {
                    View sub = group.getChildAt(i);
                    if(sub instanceof AppBarLayout) {
                        ((AppBarLayout)sub).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            @Override
                            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                                // The offset runs from 0 down to minus the scroll range; with
                                // range 200, an offset of 0 reports expanded, and -200 gives 200 +
                                // -200 = 0, so it reports collapsed.
                                callback.onScrollChanged(verticalOffset >= 0, (layout.getTotalScrollRange() + verticalOffset) <= 0);
                            }
                        });
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
