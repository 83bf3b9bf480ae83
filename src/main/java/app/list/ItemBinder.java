package app.list;

import android.view.View;

/**
 * Each views array follows the order of the ids passed to ItemAdapter.setLayout.
 */
public interface ItemBinder {
	void onViewsCreated(View[] mViewHolder);
	void bindView(View retval, int position, final AdapterItem item, View[] mViewHolder);
}
