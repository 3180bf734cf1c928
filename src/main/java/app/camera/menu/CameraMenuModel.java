/*
 * Builds a fixed list of four camera function entries from string resources and answers queries
 * about their IDs. The constructor fills items once; getItems and getItemIds hand out fresh lists
 * built from it, and containsItemId scans those IDs.
 */
package app.camera.menu;

import android.content.Context;

import com.aochuan.dratanix.R;

import app.camera.item.FuncTypeItem;

import java.util.ArrayList;
import java.util.Iterator;

public class CameraMenuModel {
	public ArrayList<FuncTypeItem> items;

	public CameraMenuModel(Context ctx) {
		this.buildItems(ctx);
	}

	/**
	 * Returns a new list so callers can reorder or remove entries without changing items, though
	 * the FuncTypeItem objects themselves are shared.
	 */
	public ArrayList<FuncTypeItem> getItems() {
		return new ArrayList(this.items);
	}

	public ArrayList<Integer> getItemIds() {
		ArrayList ids = new ArrayList();
		Iterator iterator = this.items.iterator();

		while (iterator.hasNext()) {
			FuncTypeItem item = (FuncTypeItem) iterator.next();
			ids.add(item.id);
		}

		return ids;
	}

	/**
	 * The order is panorama, video, photo, dmVideo, with IDs 128, 4, 2 and 1024; only the video
	 * entry is checkable and selected by default.
	 */
	public final void buildItems(Context ctx) {
		ArrayList list = new ArrayList();
		FuncTypeItem item = new FuncTypeItem();
		item.text = ctx.getString(R.string.camera_funcTextMenu_panorama);
		item.id = 128;
		item.checkable = false;
		item.defaultSelected = false;
		list.add(item);
		item = new FuncTypeItem();
		item.text = ctx.getString(R.string.camera_funcTextMenu_video);
		item.id = 4;
		item.checkable = true;
		item.defaultSelected = true;
		list.add(item);
		item = new FuncTypeItem();
		item.text = ctx.getString(R.string.camera_funcTextMenu_photo);
		item.id = 2;
		item.checkable = false;
		item.defaultSelected = false;
		list.add(item);
		item = new FuncTypeItem();
		item.text = ctx.getString(R.string.camera_funTextMenu_dmVideo);
		item.id = 1024;
		item.checkable = false;
		item.defaultSelected = false;
		list.add(item);
		this.items = list;
	}

	/**
	 * Linear scan with an unboxed comparison: containsItemId(4) returns true, while
	 * containsItemId(8) returns false after all four IDs are checked.
	 */
	public boolean containsItemId(int menuId) {
		Iterator iterator = this.getItemIds().iterator();

		Integer id;
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			id = (Integer) iterator.next();
		} while (menuId != id);

		return true;
	}
}
