/*
 * Callbacks from ItemAdapter: onViewsCreated per inflated row, bindView per getView call.
 */
package app.list;

import android.view.View;

public interface ItemBinder {
	void onViewsCreated(View[] views);
	void bindView(View view, int position, final AdapterItem item, View[] views);
}
