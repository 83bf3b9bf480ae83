/*
 * Keeps one blocking TCP stream: placeRequest stores the target and request, then a ConnectTask on
 * a background thread opens the socket, sends the request, starts polling and only then sets
 * connected. One Timer polls the input every 100 ms and passes each non-empty line to the
 * listener; another sends a heartbeat every 120 s while connected. Read, write and liveness
 * failures in polling and sending call reconnect, which tears everything down and replays the
 * stored request. Socket, streams and timers are shared by UI, AsyncTask and Timer threads, hence
 * the synchronized start, stop, connect and disconnect methods.
 */
package app.net;

import android.os.AsyncTask;

import log.Logger;
import com.brivibex.parser.responses.ResponseParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class TcpChannel {
	
	private TcpChannel() {
		
	}

	
	private Timer readTimer = null;
	private TimerTask readTask = null;
	private TimerTask drainTask = null;
	private Timer heartbeatTimer = null;
    private TimerTask heartbeatTask = null;
    private Socket socket = null;
    private DataInputStream  input  = null;
    private DataOutputStream output = null;
    private static TcpChannel instance;
    /**
     * Counts connect tries; reset only by getInstance and suspendStreaming, so tries made through
     * reconnect accumulate until one of those runs.
     */
    private static int connectAttempts;
    private static String host;
    private static int port;
    private static ResponseListener listener = null;
    private volatile boolean connected = false;
    private String request;
    
    /**
     * Returns true at once when socket and streams exist, without checking the peer. Each failure
     * reports to the listener and retries recursively while the counter is below 3: from 0, tries
     * 1 and 2 retry and try 3 returns false.
     */
    private synchronized boolean connect() {
    	connectAttempts++;
    	try {
    		if ( socket != null && input != null && output != null)
    			return true;
    		
    		Logger.log("Creating New Connection "+host+" : "+port);
    		this.socket = new Socket(InetAddress.getByName(host), port);
		    
    		this.output = new DataOutputStream(socket.getOutputStream());
		    this.input = new DataInputStream(socket.getInputStream());
		    
		    startHeartbeat();
		    return true;
		   
		} catch(InterruptedIOException iioe){
			Logger.log("PARSER_STREAMING_ERROR: "+iioe);
			iioe.printStackTrace();
			listener.onError("0 ERROR "+iioe, "0", null);
			
			if (connectAttempts < 3) {
				return connect();
			}
			else
			{
				Logger.log("Failed: Number of attempts to create TCP connection exceeds..");
			}
		}catch(IOException ioe){
			Logger.log("PARSER_STREAMING ERROR: "+ioe);
			ioe.printStackTrace();
			listener.onError("0 ERROR "+ioe, "0", null);
			
			if (connectAttempts < 3) {
				return connect();
			}
			else
			{
				Logger.log("Failed: Number of attempts to create TCP connection exceeds..");
			}
		}catch(Exception e){
			Logger.log("PARSER_STREAMING ERROR: "+e);
			e.printStackTrace();
			listener.onError("0 ERROR "+e, "0", null);
			
			if (connectAttempts < 3) {
				return connect();
			}
			else
			{
				Logger.log("Failed: Number of attempts to create TCP connection exceeds..");
			}
		}
		return false;
	}
    
    /**
     * Every call resets the connect counter, giving the next connect a fresh three-try budget.
     */
    public static TcpChannel getInstance() {
		if(instance == null) {
			instance = new TcpChannel();
			Logger.log("TCP_Channel created ");
		}
		connectAttempts = 0;
		return instance;	
	}
    
    /**
     * Both checks reflect local state only; a peer that hangs up still reads as connected here.
     */
    private boolean isSocketAlive() {
	    if(socket == null) {
	        return false;
	    }
	    if(socket.isClosed()) {
	        return false;
	    }
	    return socket.isConnected();
	}
    /**
     * writeBytes keeps only the low byte of each char. A failed write reconnects, which replays
     * the stored request, not this one.
     */
    private void sendRequest(String request) {			
		try {
			Logger.log("Send Request" + request);
			this.output.writeBytes(request);
			this.output.flush();
		} catch(Exception e){
			Logger.log("sendRequest" + e);
			reconnect();
			e.printStackTrace();
		}
	}
    
    /**
     * Creates the timer only when none exists, so repeated connects do not stack heartbeats.
     */
    private synchronized void startHeartbeat() {
	    	Logger.log("startHeartBeat");
	    	if (heartbeatTimer == null || heartbeatTask == null) {
		      heartbeatTimer = new Timer();
		      heartbeatTask = new TimerTask() {
		    	  @Override
		          public void run() {
		    		  if (connected)
		    			  sendRequest("000<>####\n");
		          }
		      };
		      // first run after the delay, then repeated at the same interval
		      heartbeatTimer.schedule(heartbeatTask,  120000, 120000);
		    }
    	}
    
    private synchronized void startReading() {
    	Logger.log("startReading");
		// stopReading nulls both fields, so a new Timer is built here after every stop; a
		// cancelled Timer cannot be rescheduled.
		if (readTimer == null || readTask == null) {
		     readTimer = new Timer();
		     readTask = new TimerTask() {
		      public void run() {
		        try {
		        if(!isSocketAlive()){
		        	// reconnect cancels this very timer through disconnect; the next ConnectTask
		        	// starts a fresh one.
		        	reconnect();		        	
		        } else {

		        	// At most one line is read per tick, so three waiting lines take three ticks,
		        	// about 300 ms.
		        	if( input.available() > 0) {
						String line = input.readLine();
						if (line != null && !line.equalsIgnoreCase("")) {
				              listener.onUpdate(line, ResponseParser.getParser(line));
						}
		            }
		        }
		        } catch (Exception e) {		 
		        	Logger.log("readTask" + e);
		        	reconnect();
		        	e.printStackTrace();
		        }
                
		      }
		      
		    };
		    readTimer.schedule(readTask,  100,100);
		 		
		}
	}
    
    private synchronized void stopHeartbeat() {
    	if (heartbeatTask==null)
    		return;
    	heartbeatTask.cancel();			
    	if (heartbeatTimer != null)
    		heartbeatTimer.cancel();
    	heartbeatTask = null;
    	heartbeatTimer = null;
    	}
    
    private synchronized void stopReading() {
		if (readTask != null)
			readTask.cancel();
		if (readTimer != null)
			readTimer.cancel();
		readTask = null;
		readTimer = null;
		}
    
    /**
     * True only after ConnectTask has connected, sent and started polling. Cleared by
     * placeRequest, disconnect and suspendStreaming.
     */
    public boolean isConnected() {
    	return connected;
    }
    
    public void clearInstance() {
    	
    	instance = null;
    }
    
    public void placeRequest(String url, ResponseListener listener, String request, int port) {
    		
    	Logger.log("inside TCP_Channel placeRequest() " + url);

		this.host = url;
    	this.listener = listener;
    	this.request = request;
    	this.port = port;
    	
    	// Polling stops here and ConnectTask restarts it only after the new request is sent.
    	stopReading();

		this.connected = false;

		// Runs connect off the calling thread; connected stays false until it completes.
		new ConnectTask().execute("1");
    	
    }
    
    public void reconnect(){
    	Logger.log("Reconnect");
		// disconnect nulls socket and streams so connect opens a new socket instead of returning
		// early.
		disconnect();
		placeRequest(host, listener, request, port);
		  				
	}
    
    /**
     * Returns true when no socket was open, else the connected flag, false after a successful
     * close; if socket.close fails, the fields keep their values.
     */
    public synchronized boolean disconnect() {
    	stopReading();
    	stopHeartbeat();
		if (socket == null) {
			Logger.log("No socket open");
			return true;
		}

		if (this.output != null )
			try {
				this.output.close();
			} catch (Exception e) {
			}

		if (this.input != null )
			try {
				this.input.close();

			} catch (IOException e) {
			}

		try {
			this.socket.close();
			this.output = null;
			this.input  = null;
			this.socket  = null;
			this.connected = false;
			Logger.log("Streaming stopped: " );
		} catch(Exception e){
			Logger.log("PARSER_STREAMCLOSING ERROR: "+e);
			e.printStackTrace();
		}
 			
		return connected;
    }
    
    /**
     * Stops polling, then schedules one drain 50 ms later that discards at most one waiting line.
     * The suspend request is sent asynchronously; connected is cleared at once, with the polling,
     * so a screen resuming right after this pause sees the stream down and sends its own request.
     */
    boolean suspendStreaming( final String request) {
		stopReading();
		this.connected = false;
		// stopReading has just nulled readTimer, so this branch normally runs and schedules one
		// drain.
		if (readTimer == null) {
		      readTimer = new Timer();
		      drainTask = new TimerTask() {
		      public void run() {
		        try {
		        if(!isSocketAlive()){
		        	disconnect();
		        	
		        } else {

		        	if( input.available() > 0) {
		        		String line = input.readLine();
		        		if(line == null || line.length() < 1){
		        			if ( drainTask == null )
		        				return;
		        			drainTask.cancel();
		        			drainTask = null;
		        			readTimer = null;
		        		}
		        		Logger.log("Throwing away " + line);
		            
		        	}
		        }
		        } catch (Exception e) {
		        	Logger.log("readTask" + e);
		        	reconnect();
		        	e.printStackTrace();
		        }
		      }
		    };
		    readTimer.schedule(drainTask,  50); 
		    
		}
		
		if (output == null) {
			return false;
		} else {
			try {

				new SuspendTask().execute(request);					

			} catch(Exception e){
				Logger.log("PARSER_CONNECTION ERROR(suspendStreaming): "+e);
			}

		}
		connectAttempts = 0;
		// connected was cleared above, so this is false unless a ConnectTask finishes meanwhile.
		return this.connected;
	}
    
    class ConnectTask extends AsyncTask {

		@Override
		protected Void doInBackground(Object... params) {

			// connected turns true only after the request is sent and polling has started; a
			// failed connect leaves it false with no polling.
			if (connect()) {
				sendRequest(request);
				startReading();
				connected = true;
			}
			return null;

		}

		@Override
		protected void onPostExecute(Object result) {
			
		}

	}
    
    class SuspendTask extends AsyncTask {

		@Override
		protected Void doInBackground(Object... params) {
			Logger.log("Stream Pausing");
			sendRequest( (String) params[0]);
			connected = false;
			return null;

		}

		@Override
		protected void onPostExecute(Object result) {
			
		}

	}

}
