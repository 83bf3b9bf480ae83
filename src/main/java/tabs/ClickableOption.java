/*
 * Wraps one view, keeps its selection flag and an optional look for each state, and pushes that
 * look onto the view. Every setter stores its value and then calls applyState at once, so the
 * looks can be set in any order, before or after a selection. setSelected is package-private, so
 * the selection changes from within the package, as OptionPopup does. Subclasses supply
 * onSelected.
 */
package tabs;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * One button of an OptionPopup group (tabs, filters). The group calls onSelected when the button
 * is picked, and switches its background and text colour between the normal and the selected
 * look. A selected background drawable wins over a selected background colour.
 */
public abstract class ClickableOption {
    private View view;
    private Drawable normalBackground;
    private Drawable selectedBackground;
    /**
     * The colours are boxed so that null means unset; while a colour is null, applyState leaves
     * the view's current colour in place.
     */
    private Integer selectedBackgroundColor;
    private Integer normalTextColor;
    private Integer selectedTextColor;
    private Integer pressedTextColor;
    private boolean selected = false;

    public ClickableOption(View view) {
        this.view = view;
    }

    public abstract void onSelected();

    public View getView() {
        return view;
    }

    public void setNormalBackground(Drawable drawable) {
        this.normalBackground = drawable;
        applyState();
    }

    public void setSelectedBackground(Drawable drawable) {
        this.selectedBackground = drawable;
        applyState();
    }

    public void setSelectedBackgroundColor(int color) {
        this.selectedBackgroundColor = color;
        applyState();
    }

    public void setNormalTextColor(int color) {
        this.normalTextColor = color;
        applyState();
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        applyState();
    }

    /**
     * Text colour while the (unselected) button is pressed.
     */
    public void setPressedTextColor(int color) {
        this.pressedTextColor = color;
        applyState();
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
        applyState();
    }

    private void applyState() {
        // With no view, the setters still store their values but nothing is shown.
        if (view == null) {
            return;
        }
        view.setSelected(selected);
        // With neither selected look set, selecting leaves the background as it was. When
        // unselected with no normal background, the view keeps whatever background it last had.
        if (selected) {
            if (selectedBackground != null) {
                view.setBackground(selectedBackground);
            } else if (selectedBackgroundColor != null) {
                view.setBackgroundColor(selectedBackgroundColor);
            }
        } else if (normalBackground != null) {
            view.setBackground(normalBackground);
        }
        // Text colour is applied only when the colour for the current state is set and the view is
        // a TextView, so a pressed colour on its own changes nothing.
        Integer textColor = selected ? selectedTextColor : normalTextColor;
        if (textColor != null && view instanceof TextView) {
            // The state list is matched in order: pressed first, then the empty state set, which
            // matches any state. An unselected button therefore shows pressedTextColor while held
            // and textColor otherwise. Once it is selected, the pressed colour is not used.
            if (pressedTextColor != null && !selected) {
                ((TextView) view).setTextColor(new ColorStateList(
                        new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressedTextColor, textColor}));
            } else {
                ((TextView) view).setTextColor(textColor);
            }
        }
    }
}
