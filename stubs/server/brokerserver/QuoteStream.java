package brokerserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The TCP quote stream (app.net.TcpChannel / NioStreamer), plain TCP on 127.0.0.1, one line per
 * message ending in "\n".
 * In: {@code 410 <type=quote&symbols=D05,O39&collect=false>##BROKER_SESSION=..,..##} subscribes the
 * connection to those symbols (replacing its earlier list); empty symbols suspend it.
 * {@code 000<>####} is the heartbeat and is ignored.
 * Out: one {@code 312<...>##...##} line per known subscribed symbol at once, then one per symbol
 * that traded on each timer step (PriceBook.step). Unknown symbols get no line.
 */
final class QuoteStream {

	private final PriceBook book;
	private final long tickMillis;
	private final BrokerServer server;
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private ServerSocket serverSocket;
	private Thread acceptThread;
	private ScheduledExecutorService ticker;

	QuoteStream(BrokerServer server, PriceBook book, long tickMillis) {
		this.server = server;
		this.book = book;
		this.tickMillis = tickMillis;
	}

	void start(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		acceptThread = new Thread(this::acceptLoop, "brokerserver-stream-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
		ticker = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "brokerserver-stream-ticker");
			t.setDaemon(true);
			return t;
		});
		ticker.scheduleAtFixedRate(this::tick, tickMillis, tickMillis, TimeUnit.MILLISECONDS);
	}

	int port() {
		return serverSocket.getLocalPort();
	}

	void stop() {
		if (ticker != null) {
			ticker.shutdownNow();
		}
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException ignored) {
		}
		for (Conn c : conns) {
			c.close();
		}
		if (acceptThread != null) {
			try {
				acceptThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Drops the subscriptions of connections opened under this session (on logout). */
	void endSession(String sessionId) {
		for (Conn c : conns) {
			if (sessionId != null && sessionId.equals(c.session)) {
				c.subscribe(new ArrayList<>());
			}
		}
	}

	/** Number of open stream connections (for tests and logs). */
	int connections() {
		return conns.size();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket s = serverSocket.accept();
				Conn c = new Conn(s);
				conns.add(c);
				Thread t = new Thread(c::readLoop, "brokerserver-stream-" + s.getPort());
				t.setDaemon(true);
				t.start();
				server.log("stream: connection from port " + s.getPort());
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					server.log("stream: accept failed: " + e);
				}
			}
		}
	}

	private void tick() {
		try {
			List<PriceBook.Stock> traded = book.step();
			Set<PriceBook.Stock> moved = new HashSet<>(traded);
			for (Conn c : conns) {
				c.push(moved);
			}
		} catch (RuntimeException e) {
			server.log("stream: tick failed: " + e);
		}
	}

	private final class Conn {
		final Socket socket;
		final OutputStream out;
		/** requested symbol name → stock; the name is echoed as Quotes[0]. */
		final Map<String, PriceBook.Stock> symbols = new LinkedHashMap<>();
		volatile String session;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void readLoop() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1))) {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (!line.isEmpty()) {
						handle(line);
					}
				}
			} catch (IOException e) {
				// closed by the client or by stop()
			} finally {
				close();
			}
		}

		private void handle(String line) {
			Request req;
			try {
				req = Request.parse(line);
			} catch (ProtocolError e) {
				server.log("stream: ignored '" + line + "': " + e.getMessage());
				return;
			}
			if (req.code == 0) {
				return; // heartbeat
			}
			if (req.code != 410) {
				server.log("stream: ignored code " + req.code);
				return;
			}
			server.log("stream <- " + line);
			Map<String, String> q = new LinkedHashMap<>();
			for (String part : Request.split(req.raw.isEmpty() ? "" : req.raw.get(0), '&')) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					q.put(part.substring(0, eq).trim().toLowerCase(), part.substring(eq + 1));
				}
			}
			session = req.mod("BROKER_SESSION");
			List<String> wanted = new ArrayList<>();
			if ("quote".equalsIgnoreCase(q.getOrDefault("type", "quote"))) {
				for (String s : q.getOrDefault("symbols", "").split(",")) {
					if (!s.isBlank()) {
						wanted.add(s.trim());
					}
				}
			}
			subscribe(wanted);
		}

		/** Replaces the subscription list and sends a first quote for each known symbol. */
		void subscribe(List<String> wanted) {
			List<String> lines = new ArrayList<>();
			synchronized (this) {
				symbols.clear();
				for (String s : wanted) {
					PriceBook.Stock st = book.find(s);
					if (st != null) {
						symbols.put(s, st);
						lines.add(book.quote(st, s, null).render());
					} else {
						server.log("stream: unknown symbol " + s);
					}
				}
			}
			send(lines);
		}

		void push(Set<PriceBook.Stock> moved) {
			List<String> lines = new ArrayList<>();
			synchronized (this) {
				for (Map.Entry<String, PriceBook.Stock> e : symbols.entrySet()) {
					if (moved.contains(e.getValue())) {
						lines.add(book.quote(e.getValue(), e.getKey(), null).render());
					}
				}
			}
			send(lines);
		}

		private void send(List<String> lines) {
			if (lines.isEmpty()) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			for (String l : lines) {
				sb.append(l).append('\n');
			}
			try {
				synchronized (out) {
					out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
