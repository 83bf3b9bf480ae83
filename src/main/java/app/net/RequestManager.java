/*
 * Routes requests by kind: URLs starting with http go to HTTP senders kept per URL, while
 * streaming goes to NioStreamer when the static transport is 1 and to TcpChannel otherwise.
 * startRequest stores the url and port that isConnected, close and sendSuspendRequest later pass
 * to NioStreamer.getInstance, so it must run before them.
 */
package app.net;

import log.Logger;

import java.util.Hashtable;

public class RequestManager {

	private static RequestManager instance;
	private HttpRequestSender pending;
	private HttpRequestSender current;
	private String url;
	private int port;
	private Hashtable requestsByUrl;
	/**
	 * 1 selects NioStreamer; any other value selects TcpChannel.
	 */
	public static int transport;

	public static RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	private RequestManager() {
	}

	/**
	 * The same URL, compared ignoring case, retries on the current sender; a new URL gets a new
	 * sender, and both the old and the new one are kept in requestsByUrl, which is created on the
	 * first switch.
	 */
	private void switchRequest(String url, String request, ResponseListener listener) {
		if (current == null) {
			current = new HttpRequestSender(url, request, listener);
		} else if (url.equalsIgnoreCase(current.getUrl())) {
			current.retryRequest(request, listener);
		} else {
			if (requestsByUrl == null) {
				requestsByUrl = new Hashtable(5);
				requestsByUrl.put(current.getUrl(), current);
			}
			current = new HttpRequestSender(url, request, listener);
			requestsByUrl.put(current.getUrl(), current);
		}
	}

	public void request(String url, String request, ResponseListener listener, int suspendResume) {
		try {
			if (url.startsWith("http")) {
				switchRequest(url, request, listener);
			} else {
				Logger.log("Invalid/Implemented URL<" + url + ">. Request sending ignored.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isConnected() {

		if (transport == 1) {

			// getInstance opens and starts a new streamer when none matches url and port; null
			// means that construction failed, which counts as connected here.
			if (NioStreamer.getInstance(url, port) != null) {
				return NioStreamer.getInstance(url, port).isSubscribed();
			} else {
				return true;
			}
		} else {
			return TcpChannel.getInstance().isConnected();
		}
	}

	public void startRequest(String url, String request, ResponseListener listener, int port) {
		this.url = url;
		this.port = port;

		if (transport == 1) {
			if (NioStreamer.getInstance(url, port) != null) {
				NioStreamer.getInstance(this.url, this.port).subscribe(request,
						listener);
			}
		} else {
			TcpChannel.getInstance().placeRequest(url, listener, request, port);
		}

	}

	public void prepareRequest(String url, ResponseListener listener) {
		if (pending != null && url.equalsIgnoreCase(pending.getUrl())) {
			pending.placeGetRequest(listener);
		} else {
			pending = new HttpRequestSender(url, listener);
		}
	}

	public void close() {
		if (transport == 1) {
			if (NioStreamer.getInstance(url, port) != null) {
				NioStreamer.getInstance(url, port).shutdown();
			}
		} else {
			// clearInstance comes after disconnect so the next getInstance builds a fresh channel
			// with no socket.
			TcpChannel.getInstance().disconnect();
			TcpChannel.getInstance().clearInstance();
		}
	}

	public void sendSuspendRequest(String request) {
		if (transport == 1) {
			if (NioStreamer.getInstance(url, port) != null) {
				NioStreamer.getInstance(url, port).subscribeRequest(request);
			}
		} else {
			TcpChannel.getInstance().suspendStreaming(request);
		}
	}

}
