package delegate;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates4.AbsFallbackAdapterDelegate;

import java.util.List;

/**
 * The only delegate of a list: it takes every position.
 */
public abstract class GroupDelegate<T> extends AbsFallbackAdapterDelegate<T> {

    @Override
    public void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
    }
}
