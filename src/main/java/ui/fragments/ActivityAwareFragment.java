/*
 * Fragment base that records its activity on attach, which getContext prefers over the application
 * context.
 */
package ui.fragments;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.JXApplication;

public class ActivityAwareFragment extends Fragment {
    public Activity activity;

    // Uses the attached activity, or the application context before attachment.
    @Override
    public Context getContext() {
        Context context = this.activity;
        return context == null ? JXApplication.getAppContext() : context;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // From here on getContext returns this activity instead of the application context, unless
        // getActivity gives null.
        this.activity = getActivity();
    }
}
