/*
 * Shows a caller-owned list of AdapterItem as rows, inflating one layout per new row and handing
 * its child views to an ItemBinder. setLayout and setBinder must run before the first getView,
 * since layoutResId and binder are used unchecked. addItem and clearItems change the constructor's
 * list directly.
 */
package app.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ItemAdapter extends BaseAdapter {
	private List<AdapterItem> items;
	private Context context;
	private ItemBinder binder;
	private int layoutResId = 0;
	private int[] viewIds;
	private int selectedPosition;
	private int selectedColor = -1;
	private int unselectedColor = Color.parseColor("#00000000");
	private int selectedBackgroundResId = -1;

	public ItemAdapter(Context context, List<AdapterItem> items) {
		this.context = context;
		this.items = items;
	}

	public void addItem(AdapterItem item) {
		items.add(item);
	}

	public void clearItems() {
		items.clear();
	}

	public void setLayout(int layoutResId, int[] viewIds){
		this.layoutResId = layoutResId;
		this.viewIds = viewIds;
	}

	public void setBinder(ItemBinder binder) {
		this.binder = binder;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list; otherwise an out-of-range position throws from List.get.
		return (this.getCount() > 0) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layoutResId, parent, false);
			viewHolder = new ViewHolder(convertView, viewIds);
			// Runs only when a row is first inflated; recycled rows reuse the ViewHolder stored in
			// the plain tag.
			binder.onViewsCreated(viewHolder.getViews());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A value of -1 turns that highlight off. If both highlights are set, the second check
		// runs last and its background wins.
		if (selectedColor != -1) {
			convertView.setBackgroundColor((selectedPosition != position) ? unselectedColor : selectedColor);
		}
		if (selectedBackgroundResId != -1) {
			if (selectedPosition == position) {
				convertView.setBackgroundResource(selectedBackgroundResId);
			} else {
				convertView.setBackgroundColor(unselectedColor);
			}
		}
		// Keyed by the layout ID so the plain tag still holds the ViewHolder; the position can be
		// read back from the view by that key.
		convertView.setTag(layoutResId, Integer.valueOf(position));
		binder.bindView(convertView, position, items.get(position), viewHolder.getViews());
		return convertView;
	}
}
