/*
 * Callback for a stock being selected or deselected, or for the selection being cancelled.
 */
package com.brivibex.ket.marketinsight.revamp;

public interface SelectionListener
{
    void onSelectionChanged(String stock, boolean selected);

    void onCancelled();
}
