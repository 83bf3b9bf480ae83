package app.callback;

/**
 * One callback carrying a text and a flag. The inbox adapter calls it with a message id and true
 * when a message is expanded (mark it read), or with a link and false when a link in a message is
 * tapped; the PIN keypad calls it with the entered PIN when OK is pressed.
 */
public interface ExpandStateListener {
    void onExpandStateChanged(String data, boolean flag);
}
