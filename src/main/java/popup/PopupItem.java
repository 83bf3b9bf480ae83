package popup;

/**
 * One entry of a popup list: its icon, whether it can be picked, and its background (drawable
 * resource ids).
 */
public class PopupItem {
    private int iconRes;
    private Boolean enabled;
    private int backgroundRes;

    public PopupItem(int iconRes, Boolean enabled, int backgroundRes) {
        this.iconRes = iconRes;
        this.enabled = enabled;
        this.backgroundRes = backgroundRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isEnabled() {
        return enabled == null || enabled;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }
}
