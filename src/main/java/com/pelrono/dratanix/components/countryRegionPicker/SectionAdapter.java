/*
 * Builds a flat row list for a RecyclerView in which Section headers head groups of Named items.
 * The constructor sorts a copy of the input by letterOf and then by name ignoring case, and
 * inserts a Section each time the letter changes. getItemViewType, onCreateViewHolder and
 * onBindViewHolder then send every row to the abstract section or item methods according to its
 * class.
 */
package com.pelrono.dratanix.components.countryRegionPicker;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import country.picker.Named;

/**
 * Sorts named items by their first letter and puts a section row before each letter group. Names
 * that do not start with a Latin letter go to the group of the given other letter.
 */
public abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_ITEM = 1;

    public static class Section {
        public final String title;

        public Section(String title) {
            this.title = title;
        }
    }

    /**
     * Holds Section and Named objects in display order and is filled once in the constructor.
     */
    public final List<Object> rows = new ArrayList<>();

    public SectionAdapter(List<? extends Named> list, char other) {
        // Sorting a copy leaves the order of the caller's list untouched.
        List<Named> items = new ArrayList<>(list);
        Collections.sort(items, (a, b) -> {
            // Char order places the other group before or after A to Z by its code. With '#' it
            // comes first.
            int c = Character.compare(letterOf(a, other), letterOf(b, other));
            return c != 0 ? c : a.getName().compareToIgnoreCase(b.getName());
        });
        char last = 0;
        // Example: for Brazil, Åland and albania with other '#', the rows become section #, Åland,
        // section A, albania, section B, Brazil.
        for (Named item : items) {
            char letter = letterOf(item, other);
            if (letter != last) {
                rows.add(new Section(String.valueOf(letter)));
                last = letter;
            }
            rows.add(item);
        }
    }

    public static char letterOf(Named item, char other) {
        String name = item.getName();
        // An empty name takes other. Uppercasing puts "albania" under A, while letters outside A
        // to Z, such as Å, fall to other.
        char c = name.isEmpty() ? other : Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : other;
    }

    /** The row of the section with this letter, or -1 when there is none. */
    public int positionOfSection(String letter) {
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            // The comparison ignores case, so "a" finds the "A" section. The scan is linear in the
            // number of rows.
            if (row instanceof Section && ((Section) row).title.equalsIgnoreCase(letter)) {
                return i;
            }
        }
        return -1;
    }

    public abstract VH createSectionViewHolder(ViewGroup parent, int viewType);

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindSection(VH holder, Section section, int position);

    public abstract void bindItem(VH holder, Named item, int position);

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof Section ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_SECTION ? createSectionViewHolder(parent, viewType) : createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Object row = rows.get(position);
        if (row instanceof Section) {
            bindSection(holder, (Section) row, position);
        } else {
            bindItem(holder, (Named) row, position);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
