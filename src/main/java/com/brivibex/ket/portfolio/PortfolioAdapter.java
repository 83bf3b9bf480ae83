/*
 * Feeds a list view of portfolio holdings, one row per PortfolioItem, each row inflated from
 * holding_list_item with its cells sized as fixed shares of a width given at construction. getView
 * reuses recycled rows through a ViewHolder kept in the view's tag, and ViewHolder.bind fills the
 * cells and colours the change-percent cell by the value's sign. The adapter keeps the caller's
 * list itself, not a copy, so addItem, clear and outside changes all act on the same list.
 */
package com.brivibex.ket.portfolio;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.NumberFormatter;

import com.brivibex.ket.R;

import java.util.List;

public class PortfolioAdapter extends BaseAdapter{
	
	private Context context = null;
	private List<PortfolioItem> items = null;
	/**
	 * Base for every cell width; bind gives each cell 40 or 30 percent of it.
	 */
	private int tableWidth=   0;
	
	public PortfolioAdapter(Context context, List<PortfolioItem> items, int tableWidth) {
		this.context = context;
		this.items = items;
		this.tableWidth = tableWidth;
	}

	/**
	 * Neither addItem nor clear calls notifyDataSetChanged, so the list view shows the change only
	 * after the caller notifies the adapter.
	 */
	public void addItem(PortfolioItem item) {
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
		// The position doubles as the id, so ids shift when items are added or removed.
		return position;
	}

	public void clear() {
		items.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflation and view lookup happen only for a fresh row; a recycled row brings its holder
		// in its tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = (LinearLayout) inflater.inflate(R.layout.holding_list_item, parent, false);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.bind(items.get(position));
		return convertView;	
	}
	
	/**
	 * Caches the six cell views of one row so that rebinding a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView nameView = null;
		TextView lastPriceView = null;
		TextView changeView = null;
		TextView symbolView =  null;
		TextView quantityView =  null;
		TextView changePercentView = null;
		
		private ViewHolder(View view) {
				nameView = (TextView) view.findViewById(R.id.instrument_tv);
				lastPriceView = (TextView) view.findViewById(R.id.last_price_tv);
				changeView = (TextView) view.findViewById(R.id.change_tv);
				// The symbol text goes into the view with id quantity_tv and the quantity into
				// average_price_tv; the layout ids, not the field names, decide where each value
				// appears.
				symbolView =  (TextView) view.findViewById(R.id.quantity_tv);
				quantityView =  (TextView) view.findViewById(R.id.average_price_tv);
				changePercentView =  (TextView) view.findViewById(R.id.chg_perc_tv);
		}
		
		void bind(PortfolioItem portfolioItem) {
			nameView.setText(portfolioItem.getName());
			// Integer math multiplies before dividing: with tableWidth 333, 40*333/100 gives 133
			// and 30*333/100 gives 99, so a line of three cells (40, 30, 30) can total slightly
			// less than tableWidth.
			nameView.setWidth(40*tableWidth/100);	
			nameView.setPadding(5, 0, 5, 0);
			nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			lastPriceView.setText(portfolioItem.getLastPrice());
			lastPriceView.setWidth(30*tableWidth/100);
			lastPriceView.setPadding(0, 0, 0, 0);
			lastPriceView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			changeView.setText(portfolioItem.getChange());
			changeView.setWidth(30*tableWidth/100);
			changeView.setPadding(5, 0, 5, 0);
			changeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			symbolView.setText(portfolioItem.getSymbol());
			symbolView.setWidth(40*tableWidth/100);
			symbolView.setPadding(5, 0, 5, 0);
			symbolView.setGravity(Gravity.LEFT |  Gravity.CENTER_VERTICAL);
			
			quantityView.setText(portfolioItem.getQuantity());
			quantityView.setWidth(30*tableWidth/100);
			quantityView.setPadding(5, 0, 5, 0);
			quantityView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			double changePercent = NumberFormatter.parseDouble(portfolioItem.getChangePercent());			
			// Negative and positive values each get their own fixed colour and exactly zero gets
			// black; the colour is set on every bind so a recycled row never keeps the previous
			// item's colour.
			if(changePercent < 0){
				changePercentView.setTextColor(-2734779);
			}else if (changePercent > 0){
				changePercentView.setTextColor(-13331164);
			}else{
				changePercentView.setTextColor(Color.BLACK);
			}
			// The shown text comes from NumberFormatter with a digits argument of 3, while the
			// colour above comes from the parsed double.
			changePercentView.setText(NumberFormatter.formatWithDigits(portfolioItem.getChangePercent(),3));
			changePercentView.setWidth(30*tableWidth/100);
			changePercentView.setPadding(5, 0, 5, 0);
			changePercentView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
	}

}
