/*
 * Adds a live streaming subscription on top of the connected activity. It holds one lazily created
 * StreamRequest, the current group and its comma-joined symbol list, and a handler that passes
 * stream data to handleStreamingResponse. The stored symbols decide lifecycle behaviour: when they
 * are non-empty, the stream is suspended after each pause and retried after each resume. A stream
 * error with code 656 releases the streamer and clears session data before handleExternalMod runs.
 */
package app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivibex.connection.ConnectionSettings;
import com.brivibex.data.Accounts;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;

import app.net.RequestManager;
import app.request.StreamRequest;

import java.util.Vector;

public abstract class StreamingActivity extends ConnectedActivity {

	private StreamRequest streamer;

	/**
	 * An empty string means nothing is subscribed; pause, resume and pauseStreaming check it
	 * before acting.
	 */
	private String streamingSymbols = "";

	private String streamingGroup = "";

	protected Handler streamHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// codes 1..599 carry a response; 0 and codes from 600 up are errors
			if (msg.arg1 != 0 && msg.arg1 <= 599) {
				// handle a valid response
				handleStreamingResponse(getResponseParser(msg));
			} else {
				String errorMessage = getErrorMessage(msg);
				ExternalModifiers externalModParser = getExternalModParser(msg);
				if(msg.arg1 == 656) {
					releaseStreamer();
					clearSessionData();
					handleExternalMod(errorMessage,externalModParser);
				}
				else {
					handleError(msg.arg1, errorMessage, externalModParser);
				}
			}
		}
	};

	protected abstract void handleStreamingResponse(ResponseParser respParser);

	protected boolean isStreamingAllowed(){
		return Accounts.getInstance(context).isAccountCanStream();
	}

	/**
	 * Subscribes the group with an empty symbol list instead of stopping the streamer, which stays
	 * allocated for later subscriptions.
	 */
	protected void unsubscribeStreaming() {
		streamingSymbols = "";
		if (streamer != null && isStreamingAllowed()) {
			streamer.subscribe(streamingGroup, streamingSymbols);
		}
	}

	/**
	 * Both overrides are empty, so a 656 or a response arriving through messageHandler does
	 * nothing unless a subclass overrides them.
	 */
	@Override
	protected void handleExternalMod(String message, ExternalModifiers modifiers) {

	}
	@Override
	protected void handleResponse(ResponseParser resp) {

	}

	@Override
	protected void onDestroy() {
		// Drops queued stream messages so none reach the handlers after the activity is destroyed.
		streamHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Posted to the main looper, so the suspend runs after onPause has returned rather than
		// inside it; onResume defers its retry the same way.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try{
					if (streamer != null && isStreamingAllowed() && streamingSymbols.length() > 0) {
						streamer.sendSuspendRequest(streamingGroup);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try{
					if (streamingSymbols.length() > 0)
						resumeStreaming();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void resumeStreaming() {
		// With transport 1, the streamer retries only while streaming is reported alive; with any
		// other transport, it retries only when streaming is not alive.
		if(RequestManager.transport == 1){
			if (streamer != null && ConnectionSettings.getInstance(context).isStreamingAlive() && isStreamingAllowed()) {
				streamer.retry();
			}
		}else{
			if (streamer != null && !ConnectionSettings.getInstance(context).isStreamingAlive() && isStreamingAllowed()) {
				streamer.retry();
			}

		}
	}

	protected void releaseStreamer() {
		if (streamer != null) {
			streamer.stopStream();
			streamer = null;
		}
	}

	/**
	 * The group and symbols are stored before the checks, so a later resume or unsubscribe uses
	 * them even if this call sent nothing.
	 */
	protected void subscribeStreaming(String group, String requestString) {
		streamingGroup = group;
		streamingSymbols = requestString;
		if(requestString.length() < 1) {
			return;
		}
		if (!isStreamingAllowed()) {
			return;
		}
		if (streamer == null){
			streamer = new StreamRequest(streamHandler,context);
		}
		streamer.subscribe(group, streamingSymbols);
	}

	/**
	 * symbols must hold at least one element. The elements are joined with commas, so A, B and C
	 * give "A,B,C".
	 */
	protected void subscribeStreamingList(String group, Vector symbols) {    
		String requestString = (String) symbols.get(0);
		if(requestString != null) {
			int i = 1;
			while (i < symbols.size()) {
				requestString += "," + (String) symbols.get(i);
				i++;
			}
		}
		subscribeStreaming(group, requestString);
	}

	/**
	 * Uses the same check as the suspend posted in onPause, but sends the suspend immediately.
	 */
	protected void pauseStreaming() {
		if (streamer != null && isStreamingAllowed() && streamingSymbols.length() > 0) {
			streamer.sendSuspendRequest(streamingGroup);
		}   	
	}

}
