/*
 * Lets the user pick a country or region from a letter-sectioned list and hands its country code
 * back to the calling screen. onTopLayoutReady builds every view in code inside bodyLayout and
 * stores them in fields. initViews reads those fields, so it must run after onTopLayoutReady. It
 * loads the country data, fills the adapter and links the side bar to a letter hint and to
 * scrolling. Tapping a row sets RESULT_OK with a "country" extra and closes the screen, and
 * onDestroy releases the loaded data.
 */
package com.pelrono.dratanix.components.countryRegionPicker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;

import country.picker.Country;
import country.picker.CountryViewHolder;
import country.picker.LetterViewHolder;
import country.picker.Named;

import toolbar.ToolbarConfig;

import app.util.ViewRotationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PickActivity extends JXBaseToolbarActivity {

    /**
     * Only the title is set; every other config field keeps its default.
     */
    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.select_country_and_region);
        return config;
    }

    public RecyclerView recyclerView;
    /**
     * Kept in a field so the side bar listener can scroll the list to a section's position.
     */
    public LinearLayoutManager layoutManager;

    // Shows the touched letter while the user drags over the side bar
    public SideBar sideBar;
    public TextView letterHint;

    @Override
    public void onTopLayoutReady() {
        ConstraintLayout bodyLayout =this.bodyLayout;
        // The hint is added last so it draws above both the list and the side bar.
        addRecyclerView(bodyLayout);
        addSideBar(bodyLayout);
        addLetterHint(bodyLayout);
    }

    /**
     * The list the adapter reads from; initViews fills it with every entry of allCountries.
     */
    public final ArrayList<Country> countries = new ArrayList<>();

    public final ArrayList<Country> allCountries = new ArrayList<>();

    @Override
    public void initViews() {
        // A load failure is only printed, and the lists are then filled from whatever
        // Country.getAll() returns.
        try {
            Country.load(this);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        allCountries.clear();
        allCountries.addAll(Country.getAll());

        countries.clear();
        countries.addAll(allCountries);

        CountryAdapter adapter = new CountryAdapter(countries);
        recyclerView.setAdapter(adapter);

        sideBar.setOnLetterChangeListener(new SideBar.OnLetterChangeListener() {
            @Override
            public void onTouchUp() {
                letterHint.setVisibility(View.GONE);
            }

            @Override
            public void onLetterChanged(String c) {
                letterHint.setVisibility(View.VISIBLE);
                letterHint.setText(c);
                // positionOfSection gives -1 when no section has that letter, and the list then
                // stays where it is; offset 0 puts the section header at the top.
                int section = adapter.positionOfSection(c);
                if (section != -1) {
                    layoutManager.scrollToPositionWithOffset(section, 0);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The country data is released before the base class tears down the activity.
        Country.release();
        super.onDestroy();
    }

    public final void addRecyclerView(ConstraintLayout layout) {
        final int parentViewId = layout.getId();
        RecyclerView r = new RecyclerView(this);
        ViewRotationUtils.ensureViewId(r);
        ((SimpleItemAnimator) r.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView = r;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = parentViewId;
        lp.rightToRight = parentViewId;
        lp.topToTop = parentViewId;
        lp.bottomToBottom = parentViewId;
        layout.addView(r, lp);

        // The local variable shadows the field, so it is copied to the field explicitly at the
        // end.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置RecyclerView 的显示方式为 ：垂直展示
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        r.setLayoutManager(layoutManager);
        PickActivity.this.layoutManager = layoutManager;
    }

    public final void addLetterHint(ConstraintLayout layout) {
        final int parentViewId = layout.getId();
        TextView t = new TextView(this);
        ViewRotationUtils.ensureViewId(t);
        t.setBackgroundColor(Color.parseColor("#80000000"));
        t.setTextColor(Color.WHITE);
        t.setTextSize(24f);
        t.setVisibility(View.GONE);
        t.setGravity(Gravity.CENTER);
        letterHint = t;
        // The 60dp size below replaces MATCH_CONSTRAINT, and pinning all four edges to the parent
        // centers the square; at density 2.0 it is 120 by 120 pixels.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.width = (int) (60 * density);
        lp.height = (int) (60 * density);
        lp.leftToLeft = parentViewId;
        lp.rightToRight = parentViewId;
        lp.topToTop = parentViewId;
        lp.bottomToBottom = parentViewId;
        layout.addView(t, lp);
    }

    public final void addSideBar(ConstraintLayout layout) {
        final int parentViewId = layout.getId();
        SideBar s = new SideBar(this);
        ViewRotationUtils.ensureViewId(s);
        // density converts dp to pixels, so at density 3.0 the letters are 36 pixels.
        s.setLetterSize((int) (12 * density));
        s.setLetterColor(getColor(R.color.text_press));
        s.setSelectColor(Color.parseColor("#33CC33"));
        sideBar = s;
        // The bar is 20dp wide and as tall as the parent. With no left constraint it sits against
        // the right edge, inset by a 15dp margin.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.width = (int) (20 * density);
        lp.rightMargin = (int) (15 * density);
        lp.rightToRight = parentViewId;
        lp.topToTop = parentViewId;
        lp.bottomToBottom = parentViewId;
        layout.addView(s, lp);
    }

    public class CountryAdapter extends SectionAdapter<RecyclerView.ViewHolder> {

        public CountryAdapter(List<? extends Named> list) {
            super(list, '#');
        }

        /**
         * The caller reads the chosen country code from the "country" extra of the result Intent.
         */
        private void onCountryClick(Country country, View view) {
            Intent intent = new Intent();
            intent.putExtra("country", country.getCountryCode());
            PickActivity.this.setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {
            return new LetterViewHolder(getLayoutInflater()
                    .inflate(R.layout.item_letter, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new CountryViewHolder(getLayoutInflater()
                    .inflate(R.layout.item_country_region_large_padding, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bindItem(RecyclerView.ViewHolder sectionViewHolder, Named sectionItem, int position) {
            // These casts hold because createItemViewHolder always builds a CountryViewHolder for
            // item rows.
            CountryViewHolder holder = (CountryViewHolder) sectionViewHolder;
            Country country = (Country) sectionItem;
            holder.nameView.setText(country.name);
            holder.nameCodeView.setText(country.isoCode);
            // The dial code gets a plus sign in front, so a dialCode of 44 shows as "+44".
            holder.codeView.setText("+" + country.dialCode);

            // The listener is set on every bind, so a recycled row always points at the country it
            // now shows.
            holder.itemView.setOnClickListener(v -> onCountryClick(country, v));
        }

        @Override
        public void bindSection(RecyclerView.ViewHolder sectionViewHolder, Section section, int position) {
            LetterViewHolder holder = (LetterViewHolder) sectionViewHolder;
            // The divider is hidden only for the row at position 0, so the list doesn't start with
            // a line.
            holder.dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.letterView.setText(section.title.toUpperCase());
        }
    }
}
