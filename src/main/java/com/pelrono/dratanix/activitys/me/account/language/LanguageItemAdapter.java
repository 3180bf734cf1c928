/*
 * Binds a list of LanguageItem values to rows of the change_language_item layout, one row per
 * index. Each row shows the name, the subName and a check icon, which appears on the row whose
 * type equals the selected item's type. Taps are reported as the row index to an
 * ItemClickListener, which LanguagePresenter implements.
 */
package com.pelrono.dratanix.activitys.me.account.language;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import java.util.List;

import app.model.LanguageItem;

import adapter.ItemDelegate;

public class LanguageItemAdapter extends ItemDelegate<List<LanguageItem>>{
    public Context context;
    /**
     * Rows are compared with this by type, not by identity. When it is null, no row is marked.
     */
    public LanguageItem  selected;
    public ItemClickListener listener;
    public LanguageItemAdapter(LanguageItem selected, ItemClickListener listener){
        super();
        this.selected=selected;
        this.listener=listener;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.change_language_item, parent, false);
        return new LanguageViewHolder(itemView);

    }

    @Override
    public boolean isForViewType(@NonNull List<LanguageItem> items, int i) {
        // Claims every position inside the list, so when this is the only delegate registered it
        // serves all rows.
        return null!=items&&i<items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull List<LanguageItem> languageItems, int i, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> list) {
        if(i<languageItems.size()){
            LanguageViewHolder holder=(LanguageViewHolder) viewHolder;
            holder.bindData(languageItems.get(i));
            // The listener captures the index this row was bound with, and the presenter looks up
            // its item by that same position.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null!=listener){
                        listener.onItemClick(i);
                    }
                }
            });
        }

    }
    public class LanguageViewHolder extends RecyclerView.ViewHolder{
        public ConstraintLayout root;
        public TextView nameText;
        public TextView subNameText;
        public ImageView  checkIcon;
        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            root=itemView.findViewById(R.id.itemBg);
            nameText=itemView.findViewById(R.id.tvLanguage);
            subNameText=itemView.findViewById(R.id.tvLanguageShowName);
            checkIcon=itemView.findViewById(R.id.ivSelected);
        }
        public void bindData(LanguageItem item){
            nameText.setText(item.name);
            subNameText.setText(item.subName);
            // INVISIBLE rather than GONE keeps the icon's space in the row layout whether or not
            // the mark is shown.
            checkIcon.setVisibility(null!=selected&&item.type==selected.type?View.VISIBLE:View.INVISIBLE);

        }
    }
    /**
     * Reports only the tapped position; the receiver resolves the item from its own list.
     */
    public interface ItemClickListener{
        void onItemClick(int index);
    }
}
