/*
 * Callback contract delivering a chart entry with its highlight, plus a completion notice.
 */
package app.callback2;

import com.github.mikephil.charting.highlight.Highlight;

import com.github.mikephil.charting.data.Entry;

public interface ResultCallback {
	public abstract void onResult(Entry candle, Highlight h);
	public abstract void onComplete();
}
