/*
 * Supplies order rows to a list view, inflating the row layout only when no view is recycled. Each
 * row's TextViews are cached in a ViewHolder kept as the row's tag. Column widths are computed
 * from the width given at construction, and the list passed in is used and changed in place.
 */
package order;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.ket.R;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private List<OrderItem> items = null;
	private Context context = null;
	/**
	 * Passed to TextView.setWidth as percentages, so it is taken as a pixel width.
	 */
	private int itemWidth;

	public OrderListAdapter(Context context, List<OrderItem> items, int width) {
		super();
		this.context = context;
		this.items = items;
		this.itemWidth = width;
	}

	/**
	 * Changes the shared list directly; neither this method nor addItem notifies the adapter's
	 * observers.
	 */
	public void clear() {
		items.clear();
	}

	public void addItem(OrderItem item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// inflate layout if view null
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// attachToRoot is false because the list view attaches the returned row itself.
			convertView = inflater.inflate(R.layout.order_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// The cast holds because only this adapter sets the tag on the views it inflates.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bind(items.get(position));
		return convertView;
	}

	private class ViewHolder {

		TextView nameView = null;
		TextView quantityView = null;
		TextView priceView = null;
		TextView sideView = null;
		TextView totalView = null;
		TextView timeView = null;

		private ViewHolder(View convertView) {
			// get references to the views
			nameView = (TextView) convertView.findViewById(R.id.contractNameTxtView);
			quantityView = (TextView) convertView.findViewById(R.id.quantityTxtView);
			priceView = (TextView) convertView.findViewById(R.id.priceTxtView);
			sideView = (TextView) convertView.findViewById(R.id.sideTxtView);
			totalView = (TextView) convertView.findViewById(R.id.totalTxtView);
			timeView = (TextView) convertView.findViewById(R.id.timeTxtView);
		}

		void bind(OrderItem item) {
			// set data
			nameView.setText(item.getProductName());
			// Integer arithmetic truncates the width. For example, itemWidth 1000 gives 400 for
			// name and 300 each for quantity and price, so each group of three columns adds up to
			// 100 percent.
			nameView.setWidth(itemWidth * 40 / 100);
			nameView.setPadding(5, 0, 5, 0);
			nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			quantityView.setText(item.getQuantity());
			quantityView.setWidth(itemWidth * 30 / 100);
			quantityView.setPadding(0, 0, 0, 0);
			quantityView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			priceView.setText(item.getPrice());
			priceView.setWidth(itemWidth * 30 / 100);
			priceView.setPadding(5, 0, 5, 0);
			priceView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			// The null and empty checks keep startsWith from failing. The match is case-sensitive,
			// so "buy" gets neither colour.
			String itemSide = item.getSide();
			if(itemSide != null && !itemSide.equalsIgnoreCase("")){
				if(itemSide.startsWith("B")){
					sideView.setTextColor(Color.rgb(0x34, 0x95, 0x24));
				}else if(itemSide.startsWith("S")){
					sideView.setTextColor(Color.rgb(0xd6, 0x45, 0x45));
				}
			}

			// The raw side string is shown even when it matched neither prefix.
			sideView.setText(item.getSide());
			sideView.setWidth(itemWidth * 40 / 100);
			sideView.setPadding(5, 0, 5, 0);
			sideView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			totalView.setText(item.getTotal());
			totalView.setWidth(itemWidth * 30 / 100);
			totalView.setPadding(5, 0, 5, 0);
			totalView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			timeView.setText(item.getTime());
			timeView.setWidth(itemWidth * 30 / 100);
			timeView.setPadding(5, 0, 5, 0);
			timeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
	}
}
