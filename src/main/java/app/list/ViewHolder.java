package app.list;

import android.view.View;

public class ViewHolder {
	private View[] views;

	/**
	 * views[i] is the child with viewIds[i], or null if there is none. If either argument is
	 * null, getViews() returns null.
	 */
	public ViewHolder(View itemView, int[] viewIds) {
		super();
		if (itemView != null && viewIds != null) {
			views = new View[viewIds.length];
			for (int i = 0; i < viewIds.length; i++) {
				views[i] = itemView.findViewById(viewIds[i]);
			}
		}
	}

	public View[] getViews() {
		return views;
	}

}
