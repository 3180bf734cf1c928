/*
 * Holds the title text, "more" button and nested video RecyclerView of a module row. They are
 * found by id once, so ModuleDelegate can reuse them on every bind.
 */
package app.home.module;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

public class ModuleHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView moreButton;
    public RecyclerView videoList;

    public ModuleHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.moduleTitle);
        moreButton = itemView.findViewById(R.id.moduleMore);
        videoList = itemView.findViewById(R.id.rvVideos);
    }
}
