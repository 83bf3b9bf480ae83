/*
 * Shows content in a popup next to an anchor view, with an arrow pointing at the anchor's centre.
 * For LEFT_OR_RIGHT the popup goes right of the anchor if there is room, else left, and is centred
 * vertically where possible. For TOP_OR_BOTTOM it goes below or above and is centred horizontally.
 * The wrapped ArrowContainer reports its size changes back through onAnchorSizeChanged, which
 * reruns placement while the popup is showing. setArrowDrawables must come before show, because
 * placement hands those drawables to the container, which reads their size.
 */
package com.brivibex.ket.ui.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import popup.BasePopupWindow;
import popup.SizeChangeListener;

public class MSFPopupWindow extends BasePopupWindow implements SizeChangeListener {

	public enum POPUP_DIRECTION {
		LEFT_OR_RIGHT,
		TOP_OR_BOTTOM
	}
	
	private POPUP_DIRECTION direction;
	private ArrowContainer container;
	/**
	 * The start drawable serves the left or top arrow, and the end drawable the right or bottom
	 * arrow.
	 */
	private Drawable startArrowDrawable = null;
	private Drawable endArrowDrawable = null;
	
	
	public MSFPopupWindow(Context context, View anchor, View content, POPUP_DIRECTION direction) {
		super(anchor);
		
		this.direction = direction;
		this.container = new ArrowContainer(context, this);
		this.container.setContent(content, direction);
		this.setContentView(container);
	}
	
	@Override
	public void onAnchorSizeChanged(int w, int h, int oldw, int oldh) {
		// Repositioning only while showing keeps a layout pass from opening the popup through
		// showAtLocation.
		if(this.popupWindow!=null && this.popupWindow.isShowing()) {
			this.updatePosition(w, h);
		}
	}
	
	public void setArrowDrawables(Drawable startArrowDrawable, Drawable endArrowDrawable) {
		this.startArrowDrawable = startArrowDrawable;
		this.endArrowDrawable = endArrowDrawable;
	}
	
	public void show() {
		preShow();
		
		// The popup's size is taken from the container's measured size.
		updatePosition(container.getMeasuredWidth(), container.getMeasuredHeight());
	}
	
	private void updatePosition(int popupWidth, int popupHeight) {
		int x = 0;
		int y = 0;
				
		int[] anchorPosition = new int[2];
		anchor.getLocationInWindow(anchorPosition);
		Rect anchorViewFrame = new Rect(anchorPosition[0], anchorPosition[1], 
				anchorPosition[0]+anchor.getWidth(), anchorPosition[1]+anchor.getHeight());

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		if(direction==POPUP_DIRECTION.LEFT_OR_RIGHT) { // left-right
			// Position Y pool
			int centeredY = anchorViewFrame.centerY() - (popupHeight/2);
			int availableY = 0;
			// The centred position is used only when half the popup fits on both sides of the
			// anchor's centre. If it fits above but not below, the popup is moved up to end at the
			// screen bottom: screen 1000, popup 200, centre 950 gives y 800. Otherwise availableY
			// stays 0.
			if(anchorViewFrame.centerY() > popupHeight/2) {
				if((screenHeight-anchorViewFrame.centerY()) > popupHeight/2)
					availableY = centeredY;
				else
					availableY = screenHeight - popupHeight;
			}
			
			// A zero position becomes a 10-pixel margin.
			y = availableY == 0 ? 10 : availableY;
			// dY is the distance from the popup's top to the anchor's center. E.g. center 500,
			// popup 200 tall, screen 1000: y 400, dY 100.
			int dY = y - anchorViewFrame.centerY();
			if(anchorViewFrame.centerY() > y)
				dY = anchorViewFrame.centerY() - y;
			
			// Position X side
			if((screenWidth-anchorViewFrame.right) > popupWidth) {
				x = anchorViewFrame.right;
				container.setLeftArrow(startArrowDrawable, dY); 
			} else {
				x = anchorViewFrame.left - popupWidth;
				container.setRightArrow(endArrowDrawable, dY);
			}
		} else if(direction==POPUP_DIRECTION.TOP_OR_BOTTOM) { // top-bottom
			// Position X pool
			int centeredX = anchorViewFrame.centerX() - (popupWidth/2);
			int availableX = 0;
			if(anchorViewFrame.centerX() > (popupWidth/2)) {
				if((screenWidth - anchorViewFrame.centerX()) > (popupWidth/2))
					availableX = centeredX;
				else
					availableX = screenWidth - popupWidth;
			}
			x = availableX == 0 ? 10 : availableX;
			// A popup touching the right screen edge is moved 10 left. E.g. screen 1080, popup
			// 400, centre 1000 gives x 680, and then x 670.
			if(x+popupWidth == screenWidth)
				x-=10;
			// dX is the distance from the popup's left edge to the anchor's centre, used to place
			// the top or bottom arrow.
			int dX = x - anchorViewFrame.centerX();
			if(anchorViewFrame.centerX() > x)
				dX = anchorViewFrame.centerX() - x;
			
			// Position Y side
			if((screenHeight - anchorViewFrame.bottom) > popupHeight) {
				y = anchorViewFrame.bottom;
				container.setTopArrow(startArrowDrawable, dX);
			} else {
				y = anchorViewFrame.top - popupHeight;
				container.setBottomArrow(endArrowDrawable, dX);
			}
		}
		
		// showAtLocation does nothing for a popup that is already showing, so update moves an open
		// popup to the new x and y, and -1 keeps its size.
		popupWindow.showAtLocation(anchor, 0, x, y);
		popupWindow.update(x, y, -1, -1);
	}
}
