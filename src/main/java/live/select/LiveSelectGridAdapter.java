/*
 * Feeds JXThirdPartyAppModel items to an AdapterView, one icon and label per cell. It keeps the
 * list it was given and reads size and items from it on every call. Each cell's child views are
 * cached in a GridItemHolder stored as the view's tag.
 */
package live.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.model.liveBroadcast.JXThirdPartyAppModel;

import java.util.List;

public class LiveSelectGridAdapter extends BaseAdapter {

    public Context context;
    public List<JXThirdPartyAppModel> items;

    public LiveSelectGridAdapter(Context context, List<JXThirdPartyAppModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions and are not stable when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridItemHolder holder;
        // A null view means no recycled cell is available, so one is inflated and its holder
        // attached; a recycled cell reuses the holder from its tag and skips findViewById.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.live_select_content_grid_item, viewGroup, false);
            holder = new GridItemHolder();
            holder.icon = view.findViewById(R.id.ivSelectContent);
            holder.label = view.findViewById(R.id.tvSelectContent);
            view.setTag(holder);
        }
        else{
            holder = (GridItemHolder) view.getTag();
        }

        JXThirdPartyAppModel item = this.items.get(i);

        // Both views are set on every call because a recycled cell still shows the previous item.
        holder.icon.setImageResource(item.iconDrawableId);
        // nameResId is a string resource id, resolved through the context.
        holder.label.setText(context.getString(item.nameResId));

        return view;
    }

    public static class GridItemHolder {
        public TextView label;
        public ImageView icon;
    }
}
