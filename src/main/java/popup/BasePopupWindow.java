package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow tied to an anchor view. Subclasses set the content view, call preShow, then show
 * the window where they want it. A touch outside the popup dismisses it.
 */
public class BasePopupWindow {
    protected View anchor;
    protected PopupWindow popupWindow;
    protected WindowManager windowManager;
    private View root;
    private Drawable background = null;

    public BasePopupWindow(View anchor) {
        this.anchor = anchor;
        this.popupWindow = new PopupWindow(anchor.getContext());
        this.windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void setContentView(View root) {
        this.root = root;
        popupWindow.setContentView(root);
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    /**
     * Applies the window settings and measures the content, so getMeasuredWidth and
     * getMeasuredHeight of the content are known before the window is placed.
     */
    protected void preShow() {
        if (root == null) {
            throw new IllegalStateException("setContentView must be called before the popup is shown");
        }
        popupWindow.setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
