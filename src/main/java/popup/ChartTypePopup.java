package popup;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * The chart type menu: the PopupBuilder's list shown below the anchor. A picked row is reported
 * to the listener with this popup as the dialog, so the listener can dismiss it.
 */
public class ChartTypePopup extends BasePopupWindow implements DialogInterface {
    private PopupBuilder builder;
    private DialogInterface.OnClickListener listener;
    private int yOffset = 0;

    public ChartTypePopup(View anchor, PopupBuilder builder) {
        super(anchor);
        this.builder = builder;
    }

    /**
     * Distance in pixels between the anchor's bottom and the popup.
     */
    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void setBackgroundColorRes(int colorRes) {
        setBackgroundDrawable(new ColorDrawable(anchor.getResources().getColor(colorRes)));
    }

    public void setOnItemClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        setContentView(builder.build(this, listener));
        preShow();
        popupWindow.showAsDropDown(anchor, 0, yOffset);
    }

    @Override
    public void cancel() {
        dismiss();
    }
}
