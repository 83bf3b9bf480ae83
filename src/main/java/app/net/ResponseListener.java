/*
 * Callbacks for received data: snapshots, parsed updates and errors; NioStreamer and TcpChannel
 * call only onUpdate and onError.
 */
package app.net;

import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;

public interface ResponseListener {
	public void onSnapshot(String message, ResponseParser parser);
	public void onUpdate(String message, ResponseParser parser);
	public void onError(String errno, String message, ExternalModifiers modifiers);
}
