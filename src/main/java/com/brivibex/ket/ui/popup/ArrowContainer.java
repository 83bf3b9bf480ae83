/*
 * Lays out popup content between two arrow image views, one before it and one after, in a row or a
 * column. Each set*Arrow method shows a drawable in one slot, clears the other, and pads it so the
 * arrow's centre lands at a given offset along the content's edge. The arrows can be set before or
 * after setContent, since both image views exist from construction. Real size changes of the
 * container are passed to the listener.
 */
package com.brivibex.ket.ui.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import popup.SizeChangeListener;

public class ArrowContainer extends LinearLayout {

	/**
	 * startArrow is the slot before the content (left in a row, top in a column), and endArrow is
	 * the slot after it.
	 */
	private ImageView startArrow;
	private ImageView endArrow;
	private SizeChangeListener listener;
	
	public ArrowContainer(Context context, SizeChangeListener listener) {
		super(context);
		
		this.listener = listener;
		startArrow = new ImageView(context);
		// FIT_START keeps the image at the view's top-left corner, so the padding alone decides
		// where the arrow sits.
		startArrow.setScaleType(ImageView.ScaleType.FIT_START);
		endArrow = new ImageView(context);
		endArrow.setScaleType(ImageView.ScaleType.FIT_START);
	}

	public void setBottomArrow(Drawable arrowDrawable, int marginPadding) {
		if(endArrow!=null) {
			endArrow.setImageDrawable(arrowDrawable);
			startArrow.setImageDrawable(null);
			// The left padding is the offset minus half the arrow's width, so the arrow is centred
			// on the offset. E.g. offset 100 with a 20-wide arrow gives padding 90.
			endArrow.setPadding(marginPadding-arrowDrawable.getMinimumWidth()/2, 0, 0, 0);
		}
	}

	public void setContent(View content, MSFPopupWindow.POPUP_DIRECTION direction) {
		// Clearing first lets setContent run again, because adding a view that still has a parent
		// throws IllegalStateException.
		removeAllViews();

		LayoutParams params = null;
		// In a row the arrows wrap their width and fill the height. In a column they fill the
		// width and wrap their height.
		if(direction==MSFPopupWindow.POPUP_DIRECTION.LEFT_OR_RIGHT) {
			this.setOrientation(ArrowContainer.HORIZONTAL);
			params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		} else if(direction==MSFPopupWindow.POPUP_DIRECTION.TOP_OR_BOTTOM) {
			this.setOrientation(ArrowContainer.VERTICAL);
			params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		this.addView(startArrow, params);
		this.addView(content);
		this.addView(endArrow, params);
	}

	public void setLeftArrow(Drawable arrowDrawable, int marginPadding) {
		if(startArrow!=null) {
			startArrow.setImageDrawable(arrowDrawable);
			endArrow.setImageDrawable(null);
			// The same centring is applied vertically, using half the arrow's height.
			startArrow.setPadding(0, marginPadding-arrowDrawable.getMinimumHeight()/2, 0, 0);
		}
	}

	public void setRightArrow(Drawable arrowDrawable, int marginPadding) {
		if(endArrow!=null) {
			endArrow.setImageDrawable(arrowDrawable);
			startArrow.setImageDrawable(null);
			endArrow.setPadding(0, marginPadding-arrowDrawable.getMinimumHeight()/2, 0, 0);
		}
	}

	public void setTopArrow(Drawable arrowDrawable, int marginPadding) {
		if(startArrow!=null) {
			startArrow.setImageDrawable(arrowDrawable);
			endArrow.setImageDrawable(null);
			startArrow.setPadding(marginPadding-arrowDrawable.getMinimumWidth()/2, 0, 0, 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a real change in size reaches the listener, and a null listener is skipped.
		if(oldw!=w || oldh!=h)
			if(listener!=null)
				listener.onAnchorSizeChanged(w, h, oldw, oldh);
	}
}
