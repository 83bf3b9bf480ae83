package popup;

/**
 * Told when a popup's content view changes size, so the popup can be placed again.
 */
public interface SizeChangeListener {
    void onAnchorSizeChanged(int w, int h, int oldw, int oldh);
}
