package tabs;

import android.view.View;

/**
 * A group of ClickableOptions of which one is selected at a time, like tabs. Clicking an option
 * selects it; each selection, by click or by setSelectedIndex, calls that option's onSelected.
 */
public class OptionPopup {
    private ClickableOption[] options;
    private int selectedIndex = -1;

    public OptionPopup(ClickableOption[] options) {
        this.options = options;
        for (int i = 0; i < options.length; i++) {
            final int index = i;
            View view = options[i].getView();
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedIndex(index);
                    }
                });
            }
        }
    }

    /**
     * Marks option index as selected, the others as normal, then calls its onSelected. An index
     * outside the group is ignored.
     */
    public void setSelectedIndex(int index) {
        if (index < 0 || index >= options.length) {
            return;
        }
        selectedIndex = index;
        for (int i = 0; i < options.length; i++) {
            options[i].setSelected(i == index);
        }
        options[index].onSelected();
    }

    /**
     * -1 until an option has been selected.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
