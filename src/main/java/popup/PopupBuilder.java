/*
 * Setters are read only when build runs, so call them first; each build makes a new view tree. The
 * index given to the listener counts item rows only, so with a title and a header shown the first
 * item still reports 0.
 */
package popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Vector;

/**
 * Builds the content of a popup list: an optional title image and header image, then one image
 * row per PopupItem. A click on an enabled row reports its index to the listener.
 */
public class PopupBuilder {
    private Context context;
    private Vector<PopupItem> items;
    /**
     * 0 means no title image; headerRes uses 0 the same way.
     */
    private int titleRes = 0;
    private int headerRes = 0;
    /**
     * Each side is 0 until setPadding is called.
     */
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int itemWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int itemHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

    public PopupBuilder(Context context, Vector<PopupItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setHeaderRes(int headerRes) {
        this.headerRes = headerRes;
    }

    /**
     * Padding of each row, in pixels.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    /**
     * Layout width and height of each row (pixels, or MATCH_PARENT / WRAP_CONTENT).
     */
    public void setSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    /**
     * The dialog is passed on untouched so the listener can dismiss it; with a null listener the
     * rows do nothing when clicked.
     */
    public View build(final DialogInterface dialog, final DialogInterface.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (titleRes != 0) {
            ImageView title = new ImageView(context);
            title.setImageResource(titleRes);
            layout.addView(title);
        }
        if (headerRes != 0) {
            ImageView header = new ImageView(context);
            header.setImageResource(headerRes);
            layout.addView(header);
        }
        for (int i = 0; i < items.size(); i++) {
            // A final copy lets each click listener keep its own row number; the third item
            // reports 2.
            final int index = i;
            PopupItem item = items.get(i);
            ImageView row = new ImageView(context);
            row.setImageResource(item.getIconRes());
            // 0 leaves the ImageView's own background.
            if (item.getBackgroundRes() != 0) {
                row.setBackgroundResource(item.getBackgroundRes());
            }
            row.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, index);
                    }
                }
            });
            // Only item rows get the setSize params, which default to WRAP_CONTENT both ways; the
            // title and header use the LinearLayout defaults.
            layout.addView(row, new LinearLayout.LayoutParams(itemWidth, itemHeight));
        }
        return layout;
    }
}
