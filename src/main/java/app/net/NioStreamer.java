package app.net;

import log.Logger;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.MSFHashtable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One selector thread (run) drives a single non-blocking socket. Outgoing requests wait per
 * channel in pendingWrites. Registration and interest changes wait in pendingChanges and are
 * applied at the top of each loop pass, on this thread, before select().
 */
public class NioStreamer extends Thread {

	private ResponseListener listener;
	private InetAddress address;
	private int port;
	private String host;
	private Selector selector;
	private ByteBuffer readBuffer = ByteBuffer.allocate(10240);
	private List<ChannelSlot> pendingChanges = new CopyOnWriteArrayList<ChannelSlot>();
	private Map<SocketChannel, List<ByteBuffer>> pendingWrites = new HashMap<SocketChannel, List<ByteBuffer>>();
	private volatile boolean running = true;
	private boolean subscribed = false;
	SocketChannel channel = null;
	int[] retryDelays = null;
	Runnable heartbeatTask = new Runnable() {
		@Override
		public void run() {

			// Sends a heartbeat every 120000 ms (2 minutes). The send is skipped while initial is
			// true, that is, after a fresh connection until the next placeRequest clears it.
			while (running) {
				try {
					Thread.sleep(120000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (initial || !running) {
					continue;
				}
				// Goes through placeRequest, so a heartbeat on a dead channel also opens a new
				// one.
				placeRequest("000<>####\n");
			}
		}
	};
	boolean initial = true;
	private boolean readingPaused = false;
	private static NioStreamer instance;
	String partialInput = "";
	int retryIndex = 0;

	/**
	 * Constructs an IO-handling object that handles communications with host on
	 * given port.
	 *
	 * @param host
	 *            - host to connect to
	 * @param port
	 *            - port on which to connect to
	 * @throws IOException
	 */
	public NioStreamer(String host, int port) throws IOException {
		this.host = host;
		this.port = port;
		System.setProperty("java.net.preferIPv6Addresses", "false");
		address = InetAddress.getByName(host);
		selector = SelectorProvider.provider().openSelector();

		initRetryDelays();

		running = true;
		// The selector must already be open, because run() selects on it as soon as the thread
		// starts.
		start();

		Thread heartbeatThread = new Thread(heartbeatTask);
		heartbeatThread.start();

	}

	/**
	 * Connect completion. If finishConnect fails, the key is cancelled and the queued requests
	 * stay unwritten. On success the key switches to OP_WRITE so that flushWrites sends the queue.
	 */
	private void completeConnect(SelectionKey key) throws IOException {
		SocketChannel ch = (SocketChannel) key.channel();
		try {
			ch.finishConnect();
		} catch (IOException e) {
			// cancel the channel's registration with our selector
			key.cancel();
			return;
		}
		key.interestOps(SelectionKey.OP_WRITE);
	}

	public static NioStreamer getInstance(String url, int port) {
		// A different host or port builds and starts a new streamer. If construction throws, the
		// previous instance (or null) is returned.
		if (instance == null || !(url.equals(instance.host) && instance.port == port)) {
			try {
				Logger.log("NIO_Streamer : getInstance");
				Logger.log("url : " + url);
				Logger.log("port : " + port);
				NioStreamer created = new NioStreamer(url, port);
				if (instance != null)
					instance.shutdown();
				instance = created;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Splits the input on "\n" and carries the unterminated tail in partialInput to the next read.
	 * Example: partialInput "" plus a read of "A\nB\nC" gives the lines A and B, and partialInput
	 * becomes "C".
	 */
	private void dispatchResponses(SocketChannel channel, byte[] data, int numRead) throws IOException {
		// make a copy of the data
		byte[] bytes = new byte[numRead];
		System.arraycopy(data, 0, bytes, 0, numRead);

		// Uses the platform default charset.
		String str = partialInput + new String(bytes);
		int lastIndex = str.lastIndexOf("\n");

		String[] respStr = null;
		if (lastIndex > -1) {
			if (lastIndex < str.length()) {
				respStr = str.substring(0, lastIndex).split("\n");
				partialInput = str.substring(lastIndex + 1);
			} else {
				partialInput = "";
			}
		} else {
			// no complete line yet; keep it for the next read
			partialInput = str;
			return;
		}

		String quoteString = null;
		String dpthString = null;

		// Within one read, only the last line for each Quotes value and each SYMBOL is kept. A
		// burst for one symbol therefore gives a single onUpdate. All quotes go out before all
		// depth lines, in hashtable key order rather than arrival order.
		MSFHashtable quotesHshtbl = new MSFHashtable();
		MSFHashtable dpthHshtbl = new MSFHashtable();
		try {
			Enumeration e;
			
			for (int i = 0; i < respStr.length; i++) {
				try {
				if (ResponseParser.getParser(respStr[i]).getMap().containsKey("Quotes")) {
					quoteString = ((String[]) ResponseParser.getParser(respStr[i]).getMap().get("Quotes"))[0];
					if (!quoteString.equals(""))
						quotesHshtbl.put(quoteString, respStr[i]);
				}
				else if (ResponseParser.getParser(respStr[i]).getMap().containsKey("MARKET_DEPTH_VALUES")) {
					MSFHashtable dpth = (MSFHashtable) ResponseParser.getParser(respStr[i]).getMap().get("MARKET_DEPTH_VALUES");
					dpthString = (String) ResponseParser.getParser(respStr[i]).getMap().get("SYMBOL");
					if (!dpthString.equals(""))						
						dpthHshtbl.put(dpthString, respStr[i]);
				}
				} catch (Exception ex) {
					// skip this line and keep the rest of the read
					ex.printStackTrace();
				}
			}
			
			e = quotesHshtbl.keys();
			
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String response = quotesHshtbl.get(key).toString();
				// also update the interface
				try {
					listener.onUpdate(response, ResponseParser.getParser(response));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			e = dpthHshtbl.keys();
			
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String response = dpthHshtbl.get(key).toString();
				// also update the interface
				try {
					listener.onUpdate(response, ResponseParser.getParser(response));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Call this to retry connecting to server
	 */
	private SocketChannel initiateConnection() {
		Logger.log("inside initiateConnection()");
		if (channel != null && channel.isConnected() && channel.isOpen() && channel.socket() != null) {
			retryIndex = 0;
			return channel;
		} else {
			System.out.println("1st => " + channel);
			if (channel != null)
				System.out
						.println("2nd => " + channel.isConnected() + " 3rd => " + channel.isOpen() + " 4th => "
								+ channel.socket() + " 5th => " + channel.socket().isClosed());
		}
		if (channel != null && channel.isConnectionPending()) {
			// a connect already under way also carries this request
			return channel;
		}
		try {

			if (retryDelays == null)
				initRetryDelays();

			// Past the end of the table, no sleep is taken this time and the index restarts at 5
			// (60 s).
			if (retryIndex < retryDelays.length) {
				Logger.log("Retry after -> " + retryDelays[retryIndex] + " milli-secs");
				Thread.sleep(retryDelays[retryIndex]);
				retryIndex++;
			} else
				retryIndex = 5;
			Logger.log("inside initiateConnection() -> try{ }");
			address = InetAddress.getByName(host);
			if (channel != null)
				channel.close();
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			// a new stream starts with no carried fragment
			partialInput = "";
			synchronized (this.pendingWrites) {
				// requests still queued on an earlier channel go out on this one
				List<ByteBuffer> carried = new ArrayList<ByteBuffer>();
				for (List<ByteBuffer> q : this.pendingWrites.values())
					carried.addAll(q);
				this.pendingWrites.clear();
				this.pendingWrites.put(channel, carried);
			}
			if (channel.connect(new InetSocketAddress(address, port))) {
				Logger.log("inside initiateConnection() -> try{ } -> Connected.");
			}

			synchronized (pendingChanges) {
				// 1: register the channel with the selector
				pendingChanges.add(new ChannelSlot(channel, 1, SelectionKey.OP_CONNECT));
				// Marks a channel whose first write waits for connect completion, so the next
				// placeRequest does not also queue OP_WRITE.
				initial = true;
			}

			Logger.log("inside initiateConnection() -> try{ } -> Mode changed.");

			retryIndex = 0;

		} catch (Exception e) {
			Logger.log("init connections error -> " + e);
		}

		return channel;
	}

	/**
	 * Delays in ms: 1 s, 5 s, 10 s, 20 s, 30 s, 1 min, 2 min, 5 min, 10 min.
	 */
	private void initRetryDelays() {
		int delays = 1000;
		retryDelays = new int[] { delays, delays * 5, delays * 10, delays * 20, delays * 30, delays * 60, delays * 60 * 2,
				delays * 60 * 5, delays * 600,
		};

	}

	/**
	 * Read the data from the channel on the current thread and dispatch it to the
	 * listener.
	 * 
	 * @param key
	 * @throws IOException
	 */
	private void readChannel(SelectionKey key) throws IOException {
		SocketChannel channel = (SocketChannel) key.channel();

		// Clear out our read buffer so it's ready for new data
		((Buffer) this.readBuffer).clear();
		int numRead = 0;

		// Attempt to read off the channel
		try {
			numRead = channel.read(this.readBuffer);

		} catch (IOException e) {
			// The remote forcibly closed the connection, cancel
			// the selection key and close the channel.
			key.cancel();
			channel.close();
			return;
		}

		if (numRead == -1) {
			// Remote entity shut the socket down cleanly. Do
			// the same from our end and cancel the channel.
			key.channel().close();
			key.cancel();
			return;
		}
		// Do not read/interupt if it is already suspended
		if (!readingPaused)
			dispatchResponses(channel, this.readBuffer.array(), numRead);

	}

	/**
	 * Write the data to the target.
	 * 
	 * @param key
	 *            - key of channel to write to
	 */
	private void flushWrites(SelectionKey key) {

		SocketChannel channel = (SocketChannel) key.channel();
		System.out.println("inside write...");
		
		if(channel != null)
			System.out.println("2nd => wrie " + channel.isConnected() + " 3rd => wrie " + channel.isOpen() + " 4th => wrie " + channel.socket() +
					" 5th => wrie "+ channel.socket().isClosed());
		if (channel == null || !channel.isConnected() || !channel.isOpen() || channel.socket() == null) {
			if (channel == this.channel)
				reconnect();
			return;
		}

		System.out.println("Everything looks good... going to write...");
		
		synchronized (this.pendingWrites) {
			List<ByteBuffer> queue = this.pendingWrites.get(channel);

			while (queue != null && !queue.isEmpty()) {
				ByteBuffer buf = queue.get(0);

				try {
					channel.write(buf);
				} catch (IOException e) {
					e.printStackTrace();
					if (channel == this.channel)
						reconnect();
					return;
				}

				if (buf.remaining() > 0) {
					// The socket's buffer must be full
					// leave this data where it is and
					// retry the write later
					break;
				}

				queue.remove(0);
			}

			if (queue == null || queue.isEmpty()) {
				// No more data outstanding, go back to just reading
				key.interestOps(SelectionKey.OP_READ);
			}
		}
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	/**
	 * With the channel down, every request first sleeps retryDelays[0] (1 s) on the caller's
	 * thread.
	 */
	public void placeRequest(String request) {

		Logger.log("inside placeRequest() " + request);
		retryIndex = 0;
		SocketChannel sc;

		synchronized (this.pendingWrites) {
			sc = initiateConnection();
			List<ByteBuffer> queue = this.pendingWrites.get(sc);
			// Create a new ArrayList

			if (queue == null) {
				queue = new ArrayList<ByteBuffer>();
				this.pendingWrites.put(sc, queue);
			}
			// Uses the platform default charset.
			queue.add(ByteBuffer.wrap(request.getBytes()));
		}

		// A freshly opened channel writes once its connect completes;
		// otherwise register interest in OP_WRITE again.
		if (initial) {
			initial = false;
		} else if (sc != null && !sc.isConnectionPending()) {
			synchronized (this.pendingChanges) {
				// 1: register the channel with the selector
				this.pendingChanges
						.add(new ChannelSlot(sc, 1, SelectionKey.OP_WRITE));
			}
		}

		// Finally, wake up our selecting thread so it can make the required
		// changes
		this.selector.wakeup();
	}

	/**
	 * The listener is replaced for all later responses, and reading resumes after the request is
	 * queued.
	 */
	public void subscribe(String request, ResponseListener listener) {
		this.listener = listener;
		subscribed = false;
		placeRequest(request);
		resumeReading();

	}

	public void reconnect() {

		synchronized (this.pendingWrites) {
			if (this.channel != null)
				try {
					this.channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			this.channel = null;
			this.channel = initiateConnection();
		}

	}

	public void resumeReading() {
		readingPaused = false;
	}

	public void pauseReading() {
		readingPaused = true;
	}

	/**
	 * Both loops check running only between iterations. The selector thread leaves after select()
	 * returns, and the heartbeat thread leaves after its current sleep (up to 120 s).
	 */
	public void shutdown() {
		running = false;
		if (this.channel != null)
			try {
				this.channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		this.channel = null;
		this.selector.wakeup();
		instance = null;
	}

	/**
	 * Reading is paused before the request goes out, so responses that arrive afterwards are
	 * dropped.
	 */
	public void subscribeRequest(String request) {
		pauseReading();
		placeRequest(request);
		subscribed = true;
	}

	@Override
	public void run() {
		while (running) {
			try {
				// Process any pending changes
				synchronized (this.pendingWrites) {
				synchronized (this.pendingChanges) {
					if (this.pendingChanges.size() > 0) {
						Iterator<ChannelSlot> changes = this.pendingChanges.iterator();
						while (changes.hasNext()) {
							ChannelSlot slot = null;

							try {
								slot = changes.next();
							} catch (Exception e) {
								Logger.log("Exception : " + e);
							}

							try {
								// changeType 2 changes the interest ops of an existing key, and 1
								// registers the channel. interestOps holds the ops in both cases.
								switch (slot.changeType) {
								case 2:
									// change the interest ops of a registered channel
									SelectionKey key = slot.channel.keyFor(this.selector);
									key.interestOps(slot.interestOps);
									break;

								case 1:
									// register the channel with the selector
									if (slot.channel != null)
										slot.channel.register(this.selector, slot.interestOps);
									break;
								}
							} catch (ClosedChannelException e) {
								System.out.println("ClosedChannelException caused....");
								e.printStackTrace();
								reconnect();
							}
						}
						this.pendingChanges.clear();
					}
				}
				}

				// Wait for an event one of the open channels
				this.selector.select();

				// Iterate over the set of keys for which events are available
				Iterator<SelectionKey> selectedKeys = this.selector.selectedKeys().iterator();
				while (selectedKeys.hasNext()) {
					SelectionKey key = selectedKeys.next();
					// A key left in the selected set would be reported again by the next select().
					selectedKeys.remove();

					if (!key.isValid()) {
						continue;
					}

					// At most one operation per key per pass, checked in the order connect, read,
					// write.
					if (key.isConnectable()) {
						this.completeConnect(key);
					}

					else if (key.isReadable()) {
						this.readChannel(key);
					} else if (key.isWritable()) {
						this.flushWrites(key);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (pendingChanges.size() > 1)
					pendingChanges.remove(0);
				reconnect();

			}
		}
		try {
			this.selector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
