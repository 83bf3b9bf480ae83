package app.callback2;

import highlight.Highlight;

import data.ChartEntry;

/**
 * onResult receives an entry with its highlight; onComplete is a separate signal.
 */
public interface ResultCallback {
	public abstract void onResult(ChartEntry candle, Highlight h);
	public abstract void onComplete();
}
