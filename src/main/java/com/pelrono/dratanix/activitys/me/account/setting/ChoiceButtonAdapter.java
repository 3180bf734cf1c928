/*
 * Supplies adapterdelegates4 rows for a list of strings, each drawn as a full-width pill button
 * built in code. onCreateViewHolder styles a fresh Button and wraps it in ButtonViewHolder.
 * onBindViewHolder puts the string on that button and wires a click that reports the row position
 * to the OnItemClickListener given to the constructor. isForViewType accepts every in-range index,
 * so this delegate claims every item of the list it is given.
 */
package com.pelrono.dratanix.activitys.me.account.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import java.util.List;

import app.util.ViewRotationUtils;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

public class ChoiceButtonAdapter extends AdapterDelegate<List<String>> {

    /**
     * Overwritten with the parent's context each time a holder is created.
     */
    public Context context;
    public OnItemClickListener listener;

    public ChoiceButtonAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static OnItemClickListener getListener(ChoiceButtonAdapter adapter) {
        return adapter.listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        this.context = parent.getContext();
        // Converts dp to pixels for the values below; at density 2.0 the 30dp corner radius
        // becomes 60px and the 60dp height becomes 120px.
        float density = context.getResources().getDisplayMetrics().density;

        Button button = new Button(parent.getContext());
        ViewRotationUtils.ensureViewId(button);
        button.setTextColor(Color.BLACK);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(16);

        GradientDrawable drawable = new GradientDrawable();
        // A zero-width stroke leaves the pill shape with no visible border.
        drawable.setStroke(0, context.getResources().getColor(R.color.transparent));
        drawable.setCornerRadius(30 * density);
        drawable.setColor(Color.WHITE);
        drawable.mutate().setAlpha(255);
        button.setBackground(drawable);

        // The height passed here is replaced right after by 60dp converted to pixels.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        params.height = (int)(60 * density);
        button.setLayoutParams(params);

        return new ButtonViewHolder(button);
    }

    @Override
    public boolean isForViewType(@NonNull List<String> strings, int index) {
        return strings != null && index < strings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull List<String> strings, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // A position past the list end skips binding, so the holder keeps its earlier text and
        // click listener.
        if (position < strings.size()) {
            ButtonViewHolder viewHolder = (ButtonViewHolder) holder;
            String text = strings.get(position);
            viewHolder.button.setText(text);

            // The click reports the position captured at bind time. The listener field is read
            // when the click happens, so a null listener makes the tap do nothing.
            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        public Button button;
        public ButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes a Button as the item view.
            button = (Button) itemView;
        }
    }
}
