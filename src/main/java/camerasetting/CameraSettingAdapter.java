/*
 * Feeds a RecyclerView from a list of CameraSettingItem. Each item's type field becomes its view
 * type, and only type 0 gets a view: a JXCameraSettingRecyclerSwitchItem, 60dp tall, full width,
 * which reports its toggles back to this adapter. The adapter passes each toggle on to an
 * OnItemSwitchListener held through a weak reference. The listener given to setListener must
 * therefore be kept alive elsewhere, or toggles stop reaching it.
 */
package camerasetting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.activitys.cameraAbout.cameraSetting.view.JXCameraSettingRecyclerSwitchItem;
import com.pelrono.dratanix.components.base.button.JXSwitch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import settings.CameraSettingItem;

public class CameraSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements JXCameraSettingRecyclerSwitchItem.ItemSwitchListener {

  public Context context;
  public ArrayList<CameraSettingItem> items;
  /**
   * Display density, cached once from the constructor's context, used to turn the 60dp row height
   * into pixels. For example, density 2.0 gives (int)(60 * 2.0) = 120 px.
   */
  public float density;
  public WeakReference<OnItemSwitchListener> listenerRef;

  public CameraSettingAdapter(Context context, @NonNull ArrayList<CameraSettingItem> items) {
    this.context = context;
    this.items = items;
    this.density = context.getResources().getDisplayMetrics().density;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    CameraSettingItem item = items.get(position);
    SwitchViewHolder viewHolder = (SwitchViewHolder) holder;
    // Only type-0 holders have a switchItem; for any other type the field stays null, so binding
    // is skipped.
    if (SwitchViewHolder.getViewType(viewHolder) == 0) {
      viewHolder.switchItem.bind(item, position);
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    if (viewType == 0) {
      JXCameraSettingRecyclerSwitchItem recyclerSwitchItem = new JXCameraSettingRecyclerSwitchItem(parent.getContext());
      // Registering the adapter itself as the switch listener is what routes every row's toggle
      // into onItemSwitchChanged.
      recyclerSwitchItem.setSwitchListener(this);
      ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
          ConstraintLayout.LayoutParams.MATCH_PARENT,
          (int) (60 * density));
      recyclerSwitchItem.setLayoutParams(lp);
      return new SwitchViewHolder(recyclerSwitchItem, viewType);
    }

    return null;
  }

  public ArrayList<CameraSettingItem> getItems() {
    return items;
  }

  /**
   * Keeps only a weak reference and replaces any earlier listener, so there is at most one
   * receiver.
   */
  public void setListener(OnItemSwitchListener listener) {
    this.listenerRef = new WeakReference<>(listener);
  }

  @Override
  public void onItemSwitchChanged(JXCameraSettingRecyclerSwitchItem switchItem, CameraSettingItem item, JXSwitch jxSwitch, boolean isChecked, int position) {
    // Both the reference and its target are checked. A toggle is dropped when no listener was ever
    // set or the listener has been garbage-collected.
    if (listenerRef != null && listenerRef.get() != null) {
      listenerRef.get().onItemSwitch(switchItem, item, jxSwitch, isChecked, position);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The view type is taken straight from the item, so onCreateViewHolder builds a row only when
    // this returns 0.
    return items.get(position).type;
  }

  public interface OnItemSwitchListener {
    void onItemSwitch(JXCameraSettingRecyclerSwitchItem switchItem, CameraSettingItem item, JXSwitch jxSwitch, boolean isChecked, int position);
  }

  public static class SwitchViewHolder extends RecyclerView.ViewHolder {

    public JXCameraSettingRecyclerSwitchItem switchItem;
    public int viewType;

    public SwitchViewHolder(@NonNull View itemView, int viewType) {
      super(itemView);
      // The cast to the switch view is done only for type 0, matching the only view that
      // onCreateViewHolder creates.
      if (viewType == 0) {
        switchItem = (JXCameraSettingRecyclerSwitchItem) itemView;
      }
      this.viewType = viewType;
    }

    public static int getViewType(SwitchViewHolder holder) {
      return holder.viewType;
    }

    public static JXCameraSettingRecyclerSwitchItem getSwitchItem(SwitchViewHolder holder) {
      return holder.switchItem;
    }
  }

}
