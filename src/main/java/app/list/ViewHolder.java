package app.list;

import android.view.View;

public class ViewHolder {
	private View[] views;

	/**
	 * views[i] is the child with aViewIds[i], or null if there is none. If either argument is
	 * null, getViews() returns null.
	 */
	public ViewHolder(View retViewHolder, int[] aViewIds) {
		super();
		if (retViewHolder != null && aViewIds != null) {
			views = new View[aViewIds.length];
			for (int i = 0; i < aViewIds.length; i++) {
				views[i] = retViewHolder.findViewById(aViewIds[i]);
			}
		}
	}

	public View[] getViews() {
		return views;
	}

}
