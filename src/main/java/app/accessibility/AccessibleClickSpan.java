/*
 * Clickable text span that, when tapped, forwards the click to an accessibility node by performing
 * its stored action with the span id packed into a Bundle.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibleClickSpan extends ClickableSpan {

    private final int spanId;
    private final AccessibilityNodeInfoCompat handler;
    private final int actionId;


    public AccessibleClickSpan(int spanId, AccessibilityNodeInfoCompat handler, int action) {
        this.spanId = spanId;
        this.handler = handler;
        this.actionId = action;
    }

    @Override
    public void onClick(View widget) {
        Bundle arguments = new Bundle();
        // The node reads the span id under this key to tell which span on the widget was clicked.
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        handler.performAction(actionId, arguments);
    }
}
