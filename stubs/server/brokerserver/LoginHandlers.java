package brokerserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login area's requests: E2E key material, login (password, E2E and fingerprint token), the
 * 1FA disclaimer, the two second factors (Secure Pin token and SMS one-time password), password
 * change, fingerprint registration, the trade-password flag, the inbox, and the push registration
 * JSON endpoint. Every answer is worked out from the data files (accounts.csv, login.properties,
 * dealers.csv, tokens.csv, inbox.properties, onefa_disclaimer.html) and the state kept here.
 *
 * E2E: the server holds two RSA key pairs made at start, the E2E key (PUBLICKEY) and the device
 * E2E key (DE2EPK). The app puts the password(s) and the RANDOMNUMBER of a 590 E2E answer in an
 * OBM2 PIN block (version 1, kind 1 = PIN + challenge, kind 2 = old PIN + new PIN + challenge, each
 * field 2-byte length + bytes), OAEP (SHA-1) encrypts it for PUBLICKEY and sends its hex as E2EPWD
 * with E2ESID. The pdata payloads are the JSON {label: password, pp: DE2EPP, ...} sealed for DE2EPK:
 * "rsa(passphrase),iv,salt,ciphertext" (AES-GCM under PBKDF2-HMAC-SHA1(passphrase, salt, 10000,
 * 256)) or "rsa(json)", in hex. HASH = SHA-256 hex of E2ESESSION + RANDOMNUMBER + PUBLICKEY.
 */
public final class LoginHandlers {

	/** The handlers of each running server (tests reach the state through of(server)). */
	private static final Map<BrokerServer, LoginHandlers> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

	/** An E2E key issue (590 E2E); good once, until its cutoff. */
	record E2eSession(String id, String randomNumber, String passphrase, LocalDateTime cutoff) {
	}

	/** A fingerprint token (590 REGISTER), kept until DEREGISTER. */
	public record FingerprintToken(String token, String user, String appId, long issued) {
	}

	/** An SMS one-time password of a session (590 SEND_SMS). */
	public record Sms(String sessionId, String user, String mobile, String otp, long expires, String text) {
	}

	/** A device registered on the push endpoint. */
	public record PushDevice(String token, String appId, String user, String userType, String version, String build, long registered) {
	}

	/** One inbox message of inbox.properties. */
	record InboxMessage(String id, Set<String> to, String date, String title, String message, String extraInfo) {
	}

	static final DateTimeFormatter CUTOFF = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private final BrokerServer server;
	private final SecureRandom random = new SecureRandom();
	private final KeyPair e2eKeys;
	private final KeyPair deviceKeys;
	private final String e2ePublic;
	private final String devicePublic;
	private final Map<String, String> settings;
	private final Map<String, String[]> dealers = new LinkedHashMap<>();
	private final Map<String, String> tokenSecrets = new LinkedHashMap<>();
	private final List<InboxMessage> inbox = new ArrayList<>();
	private final String disclaimerHtml;

	// ---- state
	private final Map<String, E2eSession> e2eSessions = new ConcurrentHashMap<>();
	private final Map<String, String> passwords = new ConcurrentHashMap<>();
	private final Set<String> passwordChanged = ConcurrentHashMap.newKeySet();
	private final Map<String, Integer> failures = new ConcurrentHashMap<>();
	private final Set<String> disclaimerAccepted = ConcurrentHashMap.newKeySet();
	private final Map<String, String> tradePasswordFlags = new ConcurrentHashMap<>();
	private final Map<String, FingerprintToken> fingerprintTokens = new ConcurrentHashMap<>();
	private final Map<String, Sms> smsBySession = new ConcurrentHashMap<>();
	private final List<Sms> smsOutbox = Collections.synchronizedList(new ArrayList<>());
	private final Set<String> secondFactorDone = ConcurrentHashMap.newKeySet();
	private final Map<String, Set<String>> readMessages = new ConcurrentHashMap<>();
	private final Map<String, PushDevice> pushDevices = new ConcurrentHashMap<>();

	private LoginHandlers(BrokerServer server) throws IOException, GeneralSecurityException {
		this.server = server;
		Path dir = server.dataDir();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048, random);
		this.e2eKeys = gen.generateKeyPair();
		this.deviceKeys = gen.generateKeyPair();
		this.e2ePublic = Base64.getEncoder().encodeToString(e2eKeys.getPublic().getEncoded());
		this.devicePublic = Base64.getEncoder().encodeToString(deviceKeys.getPublic().getEncoded());
		this.settings = DataFiles.properties(dir.resolve("login.properties"));
		for (Map<String, String> r : DataFiles.csv(dir.resolve("dealers.csv"))) {
			dealers.put(r.get("account_id"), new String[] {r.get("name"), r.get("code"), r.get("email"), r.get("phone")});
		}
		for (Map<String, String> r : DataFiles.csv(dir.resolve("tokens.csv"))) {
			tokenSecrets.put(r.get("user").toLowerCase(Locale.ROOT), r.get("secret_hex"));
		}
		loadInbox(DataFiles.properties(dir.resolve("inbox.properties")));
		this.disclaimerHtml = Files.readString(dir.resolve("onefa_disclaimer.html"), StandardCharsets.UTF_8);
		for (Accounts.User u : server.accounts.all()) {
			if (!"Y".equalsIgnoreCase(u.oneFa())) {
				disclaimerAccepted.add(key(u.user()));
			}
		}
	}

	static void register(BrokerServer s) {
		LoginHandlers h;
		try {
			h = new LoginHandlers(s);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		BY_SERVER.put(s, h);
		s.on590("E2E", h::e2e);
		s.on(434, h::login);
		s.on590("GET_1FA", h::getOneFa);
		s.on590("INDICATE_DISCLAIMER", h::indicateDisclaimer);
		s.on(586, h::secondFactor);
		s.on590("SEND_SMS", h::sendSms);
		s.on(448, h::changePassword);
		s.on590("REGISTER", h::registerFingerprint);
		s.on590("DEREGISTER", h::deregisterFingerprint);
		s.on590("UPDATE_PWD_FLAG", h::updatePasswordFlag);
		s.on590("INBOX_COUNT", h::inboxCount);
		s.on590("INBOX_MSG", h::inboxMessages);
		s.on590("MARK_READ", h::markRead);
		s.onJsonPost("/PushService/Device/Register/1.0.1", h::pushRegister);
		s.onJsonPost("/PushService/Device/DeRegister/1.0.1", h::pushDeregister);
	}

	/** The login handlers of a server (for tests and the other handler files). */
	public static LoginHandlers of(BrokerServer s) {
		return BY_SERVER.get(s);
	}

	// =====================================================================================
	// 590 E2E
	// =====================================================================================

	/** 590 TYPE=E2E → 592: one VALUES row of fresh key material (a new E2E session). */
	private Reply e2e(Request req) {
		String id = "E" + hex(randomBytes(8)).toUpperCase(Locale.ROOT);
		String randomNumber = hex(randomBytes(8));
		String passphrase = hex(randomBytes(8));
		LocalDateTime cutoff = LocalDateTime.now().plusMinutes(number("e2e.minutes", 5));
		e2eSessions.put(id, new E2eSession(id, randomNumber, passphrase, cutoff));
		Map<String, String> row = new LinkedHashMap<>();
		row.put("CUTOFFDATE", CUTOFF.format(cutoff));
		row.put("PUBLICKEY", e2ePublic);
		row.put("RANDOMNUMBER", randomNumber);
		row.put("HASH", sha256Hex(id + randomNumber + e2ePublic));
		row.put("E2ESESSION", id);
		row.put("DE2EPK", devicePublic);
		row.put("DE2EPP", passphrase);
		row.put("DE2ECD", "Y");
		return Reply.csv(592, Csv.single(row)).echo(req).mod("REQUEST_FOR", "E2E");
	}

	// =====================================================================================
	// 434 login
	// =====================================================================================

	/**
	 * 434 → 436. Password login: raw "user|pwd[||E2ECUTOFF=|E2EPWD=|E2ESID=|E2E=Y|pdata=..|]", the
	 * E2E password winning over the plain one. Fingerprint login: "|||TOKEN=" with USER and
	 * IS_FINGERP=true. OK: "OK|session|account&account" with the user's flags and login.properties;
	 * FAIL: "FAIL" with REASON (and PWD_EXP=Y for an expired password).
	 */
	private Reply login(Request req) {
		String token = req.field("TOKEN");
		boolean touch = !Request.blank(token) || "true".equalsIgnoreCase(req.mod("IS_FINGERP"));
		String userName = req.raw.size() > 0 && !req.raw.get(0).isEmpty() ? req.raw.get(0) : req.mod("USER");
		Accounts.User user = server.accounts.find(userName);

		if (touch) {
			FingerprintToken t = token == null ? null : fingerprintTokens.get(token.trim());
			if (t == null || user == null || !t.user().equalsIgnoreCase(user.user())) {
				return loginFail(req, user, "Fingerprint login is not valid on this device. Please login with your User ID and Password.");
			}
		} else {
			if (user == null) {
				return loginFail(req, null, "Invalid User ID or Password.");
			}
			int lockAfter = number("lock.after", 5);
			if (lockAfter > 0 && failures.getOrDefault(key(user.user()), 0) >= lockAfter) {
				return loginFail(req, user, "Your account is locked after " + lockAfter + " wrong passwords. Please call the help desk.");
			}
			String password;
			if ("Y".equalsIgnoreCase(req.field("E2E"))) {
				try {
					PinBlock block = decryptE2e(req.field("E2ESID"), req.field("E2ECUTOFF"), req.field("E2EPWD"), 1);
					password = block.pins.get(0);
					String pdata = req.field("pdata");
					if (!Request.blank(pdata)) {
						checkPayload(pdata, "password", password, block.session);
					}
				} catch (E2eError e) {
					return loginFail(req, user, e.getMessage());
				}
			} else {
				password = req.raw.size() > 1 ? req.raw.get(1) : null;
			}
			if (password == null || !password.equals(currentPassword(user))) {
				failures.merge(key(user.user()), 1, Integer::sum);
				return loginFail(req, user, "Invalid User ID or Password.");
			}
			failures.remove(key(user.user()));
		}

		if (passwordExpired(user)) {
			return loginFail(req, user, "Your password has expired. Please change your password.").mod("PWD_EXP", "Y");
		}

		BrokerServer.Session session = server.openSession(user, req.value("APP_ID"));
		StringBuilder body = new StringBuilder("OK|").append(session.id()).append('|');
		body.append(accountRecords(user));
		Reply reply = Reply.data(436, body.toString()).echo(req)
				.mod("REQUEST_FOR", "LOGIN")
				.mod("USER", user.user())
				.mod("PEOPLEID", user.peopleId())
				.mod("GUEST_FLAG", user.guest())
				.mod("1FA", disclaimerAccepted.contains(key(user.user())) ? "N" : "Y")
				.mod("2FA", twoFa(user))
				.mod("PWD_FLG", tradePasswordFlag(user))
				.mod("PWD_EXP", "N")
				.mod("S_TYPE", touch ? "Touch_id" : "NA")
				.mod("SESSION", session.id());
		for (Map.Entry<String, String> e : settings.entrySet()) {
			if (e.getKey().startsWith("mod.")) {
				reply.mod(e.getKey().substring(4), e.getValue());
			}
		}
		// Order types, validities, triggers, settlement currencies, REACH_TC (TradingHandlers).
		if (TradingHandlers.of(server) != null) {
			TradingHandlers.of(server).loginMods(user).forEach(reply::mod);
		}
		return reply;
	}

	private Reply loginFail(Request req, Accounts.User user, String reason) {
		return Reply.data(436, "FAIL").echo(req)
				.mod("REQUEST_FOR", "LOGIN")
				.mod("REASON", reason)
				.mod("PEOPLEID", user != null ? user.peopleId() : "")
				.mod("S_TYPE", !Request.blank(req.field("TOKEN")) ? "Touch_id" : req.mod("S_TYPE") != null ? req.mod("S_TYPE") : "NA")
				.mod("2FA", "N");
	}

	/** "k=v,k=v" per trading account joined by '&' (Response_436); a user without one gets a view-only entry. */
	private String accountRecords(Accounts.User user) {
		List<String> records = new ArrayList<>();
		for (Accounts.Trading t : user.accounts()) {
			StringBuilder sb = new StringBuilder();
			sb.append("AccountID=").append(plain(t.id()))
					.append(",DisplayName=").append(plain(t.displayName()))
					.append(",TypeOfAccount=").append(plain(t.type()))
					// PaymentType, OSPosPaymentType, Prefunded, Margin and the order settings (TradingHandlers).
					.append(TradingHandlers.of(server) != null ? TradingHandlers.of(server).accountFields(t.id())
							: ",PaymentType=" + plain(t.paymentType()) + ",OSPosPaymentType=" + plain(t.paymentType()));
			String[] d = dealers.get(t.id());
			if (d != null) {
				sb.append(",CallMyDealer=NAME_").append(plain(d[0])).append("~CODE_").append(plain(d[1]))
						.append("~Email_").append(plain(d[2])).append("~OTEL_").append(plain(d[3]));
			}
			records.add(sb.toString());
		}
		if (records.isEmpty()) {
			records.add("AccountID=" + plain(user.peopleId()) + ",DisplayName=" + plain(user.name()));
		}
		return String.join("&", records);
	}

	/** A value of a 436 account record: the record separators are dropped. */
	private static String plain(String v) {
		return v == null ? "" : v.replaceAll("[,=&|<>#~\n]", " ").trim();
	}

	// =====================================================================================
	// 1FA disclaimer
	// =====================================================================================

	/** 590 GET_1FA → 592: HEADERS[0] = the disclaimer page (onefa_disclaimer.html). */
	private Reply getOneFa(Request req) throws ProtocolError {
		server.requireSession(req);
		return Reply.csv(592, new Csv(disclaimerHtml.trim())).echo(req).mod("REQUEST_FOR", "GET_1FA");
	}

	/** 590 INDICATE_DISCLAIMER ACCEPT=Y/N → 592 HEADERS[0] "OK"; Y is kept for the user (1FA=N from then on). */
	private Reply indicateDisclaimer(Request req) throws ProtocolError {
		// VALUE=REACH is the advance order terms of the trade screen (TradingHandlers).
		if ("REACH".equalsIgnoreCase(req.field("VALUE")) && TradingHandlers.of(server) != null) {
			return TradingHandlers.of(server).reachTerms(req);
		}
		BrokerServer.Session s = server.requireSession(req);
		String accept = req.field("ACCEPT");
		String answer;
		if ("Y".equalsIgnoreCase(accept)) {
			disclaimerAccepted.add(key(s.user()));
			answer = "OK";
		} else if ("N".equalsIgnoreCase(accept)) {
			disclaimerAccepted.remove(key(s.user()));
			answer = "OK";
		} else {
			answer = "Please accept or decline the disclaimer.";
		}
		return Reply.csv(592, new Csv(answer)).echo(req).mod("REQUEST_FOR", "INDICATE_DISCLAIMER");
	}

	// =====================================================================================
	// Second factors
	// =====================================================================================

	/**
	 * 586 → 588 "STATUS|message". 2FA=Y: the raw field is the Secure Pin, the TOTP of the user's
	 * token (tokens.csv). 2FA=D: the raw field is the SMS one-time password of this session.
	 */
	private Reply secondFactor(Request req) throws ProtocolError {
		BrokerServer.Session s = server.requireSession(req);
		String entered = req.raw.isEmpty() ? "" : req.raw.get(0).trim();
		String kind = req.mod("2FA");
		boolean ok;
		String message;
		if ("D".equalsIgnoreCase(kind)) {
			Sms sms = smsBySession.get(s.id());
			if (sms == null) {
				ok = false;
				message = "No one-time password was sent. Please tap Resend SMS.";
			} else if (System.currentTimeMillis() > sms.expires()) {
				smsBySession.remove(s.id());
				ok = false;
				message = "The one-time password has expired. Please tap Resend SMS.";
			} else {
				ok = sms.otp().equals(entered);
				if (ok) {
					smsBySession.remove(s.id());
				}
				message = ok ? "One-time password verified." : "The one-time password is not correct.";
			}
		} else {
			String secret = tokenSecrets.get(key(s.user()));
			if (secret == null) {
				ok = false;
				message = "No Secure Pin token is registered for this user.";
			} else {
				ok = totpMatches(secret, entered, System.currentTimeMillis() / 1000L);
				message = ok ? "Secure Pin verified." : "The Secure Pin is not correct. Please try again.";
			}
		}
		if (ok) {
			secondFactorDone.add(s.id());
		}
		return Reply.data(588, (ok ? "SUCCESS" : "FAILED") + "|" + Reply.escape(message, "|<>#\n")).echo(req);
	}

	/** 590 SEND_SMS → 592 HEADERS[0]: where the new one-time password went. */
	private Reply sendSms(Request req) throws ProtocolError {
		BrokerServer.Session s = server.requireSession(req);
		Accounts.User user = server.accounts.find(s.user());
		String mobile = user != null && user.mobile() != null ? user.mobile() : "";
		String otp = String.format("%06d", random.nextInt(1_000_000));
		long expires = System.currentTimeMillis() + number("sms.minutes", 5) * 60_000L;
		String text = "Your KET one-time password is " + otp + ". It expires in " + number("sms.minutes", 5) + " minutes.";
		Sms sms = new Sms(s.id(), s.user(), mobile, otp, expires, text);
		smsBySession.put(s.id(), sms);
		smsOutbox.add(sms);
		server.log("SMS to " + mobile + ": " + text);
		String masked = mobile.length() > 4 ? mobile.substring(0, Math.min(3, mobile.length() - 4)) + "****" + mobile.substring(mobile.length() - 4) : mobile;
		return Reply.csv(592, new Csv("A one-time password has been sent to " + masked + ".")).echo(req).mod("REQUEST_FOR", "SEND_SMS");
	}

	// =====================================================================================
	// 448 change password
	// =====================================================================================

	/**
	 * 448 → 450 "STATUS|message". The E2E block (kind 2) holds the old and the new password; the
	 * old one must be the current one, the new one must keep the rules and differ. The new
	 * password is stored and an expired password is cleared.
	 */
	private Reply changePassword(Request req) {
		Accounts.User user = server.accounts.find(req.field("USERNAME"));
		if (user == null) {
			return changeReply(req, false, "Invalid User ID.");
		}
		String oldPassword;
		String newPassword;
		try {
			if ("Y".equalsIgnoreCase(req.field("E2E"))) {
				PinBlock block = decryptE2e(req.field("E2ESID"), req.field("E2ECUTOFF"), req.field("E2EPWD"), 2);
				oldPassword = block.pins.get(0);
				newPassword = block.pins.get(1);
				if (!Request.blank(req.field("pdata"))) {
					checkPayload(req.field("pdata"), "npwd", newPassword, block.session);
				}
				if (!Request.blank(req.field("pdata2"))) {
					checkPayload(req.field("pdata2"), "opwd", oldPassword, block.session);
				}
			} else {
				oldPassword = req.field("OLDPASSWORD");
				newPassword = req.field("NEWPASSWORD");
			}
		} catch (E2eError e) {
			return changeReply(req, false, e.getMessage());
		}
		if (oldPassword == null || !oldPassword.equals(currentPassword(user))) {
			return changeReply(req, false, "The current password is not correct.");
		}
		int min = number("password.min", 6);
		int max = number("password.max", 20);
		if (newPassword == null || newPassword.length() < min || newPassword.length() > max) {
			return changeReply(req, false, "The new password must be " + min + " to " + max + " characters long.");
		}
		if (newPassword.equals(oldPassword) || newPassword.equalsIgnoreCase(user.user())) {
			return changeReply(req, false, "The new password must differ from your current password and User ID.");
		}
		passwords.put(key(user.user()), newPassword);
		passwordChanged.add(key(user.user()));
		failures.remove(key(user.user()));
		return changeReply(req, true, "Your password has been changed. Please use the new password from now on.");
	}

	private Reply changeReply(Request req, boolean ok, String message) {
		return Reply.data(450, (ok ? "SUCCESS" : "FAILED") + "|" + Reply.escape(message, "|<>#\n")).echo(req)
				.mod("REQUEST_FOR", "CHANGE_PASSWORD");
	}

	// =====================================================================================
	// Fingerprint registration, trade password flag
	// =====================================================================================

	/**
	 * 590 REGISTER → 592 HEADERS[0] the token for fingerprint login on this app install (the app
	 * stores it as "user~token" itself, AccountDetails.saveAuthToken).
	 */
	private Reply registerFingerprint(Request req) throws ProtocolError {
		BrokerServer.Session s = server.requireSession(req);
		Accounts.User user = server.accounts.find(s.user());
		String pdata = req.field("pdata");
		if (!Request.blank(pdata) && user != null) {
			try {
				checkPayload(pdata, "password", currentPassword(user), null);
			} catch (E2eError e) {
				throw new ProtocolError(610, e.getMessage()).mod("REQUEST_FOR", "REGISTER");
			}
		}
		String token = hex(randomBytes(16));
		fingerprintTokens.values().removeIf(t -> t.user().equalsIgnoreCase(s.user()) && java.util.Objects.equals(t.appId(), s.appId()));
		fingerprintTokens.put(token, new FingerprintToken(token, s.user(), s.appId(), System.currentTimeMillis()));
		return Reply.csv(592, new Csv(token)).echo(req).mod("REQUEST_FOR", "REGISTER");
	}

	/** 590 DEREGISTER TOKEN= → 592 HEADERS[0] SUCCESS (token dropped) or NOT_REGISTERED. */
	private Reply deregisterFingerprint(Request req) {
		String token = req.field("TOKEN");
		boolean removed = token != null && fingerprintTokens.remove(token.trim()) != null;
		return Reply.csv(592, new Csv(removed ? "SUCCESS" : "NOT_REGISTERED")).echo(req).mod("REQUEST_FOR", "DEREGISTER");
	}

	/** 590 UPDATE_PWD_FLAG PWD_FLG=Y/N → 592 HEADERS[0] the confirmation; kept for the user (PWD_FLG of later logins). */
	private Reply updatePasswordFlag(Request req) throws ProtocolError {
		BrokerServer.Session s = server.requireSession(req);
		String flag = req.field("PWD_FLG");
		if (!"Y".equalsIgnoreCase(flag) && !"N".equalsIgnoreCase(flag)) {
			throw new ProtocolError(610, "PWD_FLG must be Y or N").mod("REQUEST_FOR", "UPDATE_PWD_FLAG");
		}
		flag = flag.toUpperCase(Locale.ROOT);
		tradePasswordFlags.put(key(s.user()), flag);
		String text = "Y".equals(flag) ? "Your trade password will be asked for each order."
				: "Your trade password will no longer be asked for orders.";
		return Reply.csv(592, new Csv(text)).echo(req).mod("REQUEST_FOR", "UPDATE_PWD_FLAG").mod("PWD_FLG", flag);
	}

	// =====================================================================================
	// Inbox
	// =====================================================================================

	/** 590 INBOX_COUNT USERID= → 592 HEADERS[0] = unread messages of the user (656 without a session). */
	private Reply inboxCount(Request req) throws ProtocolError {
		BrokerServer.Session s = server.requireSession(req);
		String peopleId = s.peopleId();
		int unread = 0;
		Set<String> read = readMessages.getOrDefault(peopleId, Set.of());
		for (InboxMessage m : messagesFor(peopleId)) {
			if (!read.contains(m.id())) {
				unread++;
			}
		}
		return Reply.csv(592, new Csv(Integer.toString(unread))).echo(req).mod("REQUEST_FOR", "INBOX_COUNT");
	}

	/**
	 * 590 INBOX_MSG USERID= → 592 VALUES TITLE, MESSAGE, EXTRA_INFO, DATE, MSG_ID, IS_READ, newest
	 * first; SESSION_ACTIVE = TRUE when the request's session is valid (the inbox also opens from a
	 * notification without one).
	 */
	private Reply inboxMessages(Request req) {
		BrokerServer.Session s = sessionOrNull(req);
		String peopleId = s != null ? s.peopleId() : req.field("USERID");
		Csv csv = new Csv("TITLE", "MESSAGE", "EXTRA_INFO", "DATE", "MSG_ID", "IS_READ");
		Set<String> read = peopleId == null ? Set.of() : readMessages.getOrDefault(peopleId, Set.of());
		List<InboxMessage> list = peopleId == null ? List.of() : messagesFor(peopleId);
		for (int i = list.size() - 1; i >= 0; i--) {
			InboxMessage m = list.get(i);
			csv.row(m.title(), m.message(), m.extraInfo(), m.date(), m.id(), read.contains(m.id()) ? "Y" : "N");
		}
		return Reply.csv(592, csv).echo(req).mod("REQUEST_FOR", "INBOX_MSG").mod("SESSION_ACTIVE", s != null ? "TRUE" : "FALSE");
	}

	/** 590 MARK_READ USERID= MSG_ID= → 592 HEADERS[0] OK (the flag is kept), or NOT_FOUND. */
	private Reply markRead(Request req) {
		BrokerServer.Session s = sessionOrNull(req);
		String peopleId = s != null ? s.peopleId() : req.field("USERID");
		String msgId = req.field("MSG_ID");
		boolean found = false;
		if (peopleId != null && msgId != null) {
			for (InboxMessage m : messagesFor(peopleId)) {
				if (m.id().equals(msgId.trim())) {
					readMessages.computeIfAbsent(peopleId, k -> ConcurrentHashMap.newKeySet()).add(m.id());
					found = true;
				}
			}
		}
		return Reply.csv(592, new Csv(found ? "OK" : "NOT_FOUND")).echo(req).mod("REQUEST_FOR", "MARK_READ");
	}

	private List<InboxMessage> messagesFor(String peopleId) {
		List<InboxMessage> out = new ArrayList<>();
		for (InboxMessage m : inbox) {
			if (m.to().contains("*") || m.to().contains(peopleId)) {
				out.add(m);
			}
		}
		return out;
	}

	private void loadInbox(Map<String, String> props) {
		Map<String, Map<String, String>> byId = new TreeMap<>();
		for (Map.Entry<String, String> e : props.entrySet()) {
			String[] p = e.getKey().split("\\.", 3);
			if (p.length == 3 && p[0].equals("msg")) {
				byId.computeIfAbsent(p[1], k -> new LinkedHashMap<>()).put(p[2], e.getValue());
			}
		}
		for (Map.Entry<String, Map<String, String>> e : byId.entrySet()) {
			Map<String, String> m = e.getValue();
			StringBuilder extra = new StringBuilder("{");
			String[][] keys = {{"action", "action"}, {"img_url", "IMG_URL"}, {"img_link", "IMG_LINK"}, {"sharable", "SHARABLE"},
					{"deeplink_uri", "DEEPLINK_URI"}, {"display_text", "DISPLAY_TEXT"}};
			for (String[] k : keys) {
				String v = m.get(k[0]);
				if (v != null) {
					extra.append(extra.length() > 1 ? "," : "").append('"').append(k[1]).append("\":\"")
							.append(v.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
				}
			}
			extra.append('}');
			Set<String> to = new HashSet<>();
			for (String t : m.getOrDefault("to", "*").split(";")) {
				to.add(t.trim());
			}
			inbox.add(new InboxMessage(e.getKey(), to, m.getOrDefault("date", ""), m.getOrDefault("title", ""),
					m.getOrDefault("message", ""), extra.length() > 2 ? extra.toString() : ""));
			if (m.containsKey("img_url")) {
				// the image is the data file at its address's path (images/...), served to GET
				String path = URI.create(m.get("img_url")).getPath();
				server.onGet(path, path.substring(1));
			}
		}
	}

	// =====================================================================================
	// Push registration (JSON, PushRegistrar)
	// =====================================================================================

	/**
	 * POST {"request":{"data":{...,"deviceToken"},"appID"}} → {"response":{"infoID":"0"}} for a new
	 * or changed registration, "EPS0008" when the same one is already there, "EPS0001" when the
	 * request has no token.
	 */
	private String pushRegister(String body) {
		Object parsed;
		try {
			parsed = Json.parse(body);
		} catch (IllegalArgumentException e) {
			return pushReply("EPS0002", "Malformed JSON: " + e.getMessage());
		}
		Map<?, ?> request = Json.map(Json.map(parsed).get("request"));
		Map<?, ?> data = Json.map(request.get("data"));
		String token = Json.string(data.get("deviceToken"));
		if (token == null || token.isEmpty()) {
			return pushReply("EPS0001", "deviceToken is missing");
		}
		PushDevice device = new PushDevice(token, Json.string(request.get("appID")), Json.string(data.get("user")),
				Json.string(data.get("userType")), Json.string(data.get("version")), Json.string(data.get("build")), System.currentTimeMillis());
		PushDevice before = pushDevices.put(token, device);
		boolean same = before != null && java.util.Objects.equals(before.user(), device.user()) && java.util.Objects.equals(before.appId(), device.appId())
				&& java.util.Objects.equals(before.version(), device.version());
		server.log("push registration " + device);
		return same ? pushReply("EPS0008", "Device already registered") : pushReply("0", "Device registered");
	}

	/** POST with the same body → drops the registration of deviceToken. */
	private String pushDeregister(String body) {
		try {
			Map<?, ?> data = Json.map(Json.map(Json.map(Json.parse(body)).get("request")).get("data"));
			String token = Json.string(data.get("deviceToken"));
			return token != null && pushDevices.remove(token) != null ? pushReply("0", "Device deregistered") : pushReply("EPS0003", "Device not registered");
		} catch (IllegalArgumentException e) {
			return pushReply("EPS0002", "Malformed JSON: " + e.getMessage());
		}
	}

	private static String pushReply(String infoId, String message) {
		return "{\"response\":{\"infoID\":\"" + infoId + "\",\"msgID\":\"" + message.replace("\"", "'") + "\",\"svcGroup\":\"PushService\",\"svcName\":\"Device\"}}";
	}

	// =====================================================================================
	// E2E decryption
	// =====================================================================================

	/** An E2E failure; its message goes to the user. */
	static final class E2eError extends Exception {
		private static final long serialVersionUID = 1L;

		E2eError(String message) {
			super(message);
		}
	}

	/** A decrypted OBM2 PIN block: its PINs and the E2E session it was made for. */
	static final class PinBlock {
		final List<String> pins = new ArrayList<>();
		String challenge;
		E2eSession session;
	}

	/**
	 * Decrypts E2EPWD of the E2E session sid: the session must be known, unused and before its
	 * cutoff, the block of the expected kind, its challenge the session's random number. The
	 * session is used up.
	 */
	PinBlock decryptE2e(String sid, String cutoff, String e2ePwdHex, int kind) throws E2eError {
		E2eSession session = sid == null ? null : e2eSessions.remove(sid.trim());
		if (session == null) {
			throw new E2eError("Your secure session has expired. Please try again.");
		}
		if (LocalDateTime.now().isAfter(session.cutoff()) || (cutoff != null && !cutoff.trim().equals(CUTOFF.format(session.cutoff())))) {
			throw new E2eError("Your secure session has expired. Please try again.");
		}
		byte[] plain;
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
			c.init(Cipher.DECRYPT_MODE, e2eKeys.getPrivate());
			plain = c.doFinal(unhex(e2ePwdHex));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new E2eError("The encrypted password could not be read. Please try again.");
		}
		PinBlock block = parseBlock(plain, kind);
		if (!session.randomNumber().equals(block.challenge)) {
			throw new E2eError("The encrypted password does not belong to this secure session.");
		}
		block.session = session;
		return block;
	}

	private static PinBlock parseBlock(byte[] b, int kind) throws E2eError {
		if (b.length < 2 || b[0] != 1 || b[1] != kind) {
			throw new E2eError("The encrypted password could not be read. Please try again.");
		}
		List<String> fields = new ArrayList<>();
		int i = 2;
		while (i + 2 <= b.length) {
			int len = ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
			i += 2;
			if (i + len > b.length) {
				throw new E2eError("The encrypted password could not be read. Please try again.");
			}
			fields.add(new String(b, i, len, StandardCharsets.UTF_8));
			i += len;
		}
		if (fields.size() != kind + 1) {
			throw new E2eError("The encrypted password could not be read. Please try again.");
		}
		PinBlock block = new PinBlock();
		block.pins.addAll(fields.subList(0, kind));
		block.challenge = fields.get(kind);
		return block;
	}

	/**
	 * Opens a device E2E payload (hex of "rsa(key),iv,salt,ct" or "rsa(json)") and checks that its
	 * label holds the expected password and, for a known E2E session, its passphrase.
	 */
	void checkPayload(String hexPayload, String label, String expected, E2eSession session) throws E2eError {
		Map<?, ?> json = openPayload(hexPayload);
		if (!java.util.Objects.equals(Json.string(json.get(label)), expected)) {
			throw new E2eError("Invalid User ID or Password.");
		}
		if (session != null && !session.passphrase().equals(Json.string(json.get("pp")))) {
			throw new E2eError("The encrypted password does not belong to this secure session.");
		}
	}

	/** The JSON object of a device E2E payload (hex text, as the app sends it). */
	Map<?, ?> openPayload(String hexPayload) throws E2eError {
		try {
			String text = new String(unhex(hexPayload.trim()), StandardCharsets.UTF_8);
			String[] parts = text.split(",");
			Base64.Decoder b64 = Base64.getMimeDecoder();
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, deviceKeys.getPrivate());
			String json;
			if (parts.length == 4) {
				String passphrase = new String(rsa.doFinal(b64.decode(parts[0])), StandardCharsets.UTF_8);
				byte[] iv = b64.decode(parts[1]);
				byte[] salt = b64.decode(parts[2]);
				byte[] ct = b64.decode(parts[3]);
				SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
				byte[] key = f.generateSecret(new PBEKeySpec(passphrase.toCharArray(), salt, 10000, 256)).getEncoded();
				Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
				aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
				json = new String(aes.doFinal(ct), StandardCharsets.UTF_8);
			} else if (parts.length == 1) {
				json = new String(rsa.doFinal(b64.decode(parts[0])), StandardCharsets.UTF_8);
			} else {
				throw new E2eError("The encrypted data could not be read.");
			}
			return Json.map(Json.parse(json));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new E2eError("The encrypted data could not be read.");
		}
	}

	// =====================================================================================
	// State read by other handlers and tests
	// =====================================================================================

	/** The user's password now (a changed one, else the one of accounts.csv). */
	String currentPassword(Accounts.User user) {
		return passwords.getOrDefault(key(user.user()), user.password());
	}

	boolean passwordExpired(Accounts.User user) {
		return "Y".equalsIgnoreCase(user.pwdExp()) && !passwordChanged.contains(key(user.user()));
	}

	/** Y when the user's orders need the trade password (PWD_FLG). */
	String tradePasswordFlag(Accounts.User user) {
		return tradePasswordFlags.getOrDefault(key(user.user()), "Y".equalsIgnoreCase(user.pwdFlg()) ? "Y" : "N");
	}

	String twoFa(Accounts.User user) {
		String v = user.twoFa() == null ? "N" : user.twoFa().trim().toUpperCase(Locale.ROOT);
		return v.equals("Y") || v.equals("D") ? v : "N";
	}

	/** The SMS messages sent so far, oldest first. */
	public List<Sms> smsOutbox() {
		synchronized (smsOutbox) {
			return new ArrayList<>(smsOutbox);
		}
	}

	/** The devices registered on the push endpoint, by token. */
	public Map<String, PushDevice> pushDevices() {
		return Collections.unmodifiableMap(pushDevices);
	}

	public Map<String, FingerprintToken> fingerprintTokens() {
		return Collections.unmodifiableMap(fingerprintTokens);
	}

	/** The Secure Pin the user's token shows now (tests). */
	public String currentSecurePin(String user) {
		String secret = tokenSecrets.get(key(user));
		return secret == null ? null : totp(unhex(secret), System.currentTimeMillis() / 1000L / 30L);
	}

	/** The one-time password of the last SMS sent to the user, or null. */
	public String lastSmsOtp(String user) {
		synchronized (smsOutbox) {
			for (int i = smsOutbox.size() - 1; i >= 0; i--) {
				if (smsOutbox.get(i).user().equalsIgnoreCase(user)) {
					return smsOutbox.get(i).otp();
				}
			}
		}
		return null;
	}

	/** The user's password now (after changes), or null for an unknown user. */
	public String passwordOf(String user) {
		Accounts.User u = server.accounts.find(user);
		return u == null ? null : currentPassword(u);
	}

	public boolean secondFactorDone(String sessionId) {
		return secondFactorDone.contains(sessionId);
	}

	// =====================================================================================
	// Helpers
	// =====================================================================================

	private BrokerServer.Session sessionOrNull(Request req) {
		try {
			return server.requireSession(req);
		} catch (ProtocolError e) {
			return null;
		}
	}

	static boolean totpMatches(String secretHex, String entered, long epochSeconds) {
		if (entered == null || !entered.matches("\\d{6}")) {
			return false;
		}
		byte[] secret = unhex(secretHex);
		long step = epochSeconds / 30L;
		for (long s = step - 1; s <= step + 1; s++) {
			if (totp(secret, s).equals(entered)) {
				return true;
			}
		}
		return false;
	}

	/** RFC 6238 / 4226: HMAC-SHA1 of the step counter, dynamic truncation, 6 digits. */
	static String totp(byte[] secret, long step) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret, "HmacSHA1"));
			byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
			int o = h[h.length - 1] & 0x0F;
			int bin = ((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF);
			return String.format("%06d", bin % 1_000_000);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private int number(String key, int def) {
		String v = settings.get(key);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String key(String user) {
		return user == null ? "" : user.trim().toLowerCase(Locale.ROOT);
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
		}
		return sb.toString();
	}

	static byte[] unhex(String s) {
		if (s == null || s.length() % 2 != 0) {
			throw new IllegalArgumentException("not hex");
		}
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	static String sha256Hex(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small JSON reader (objects, arrays, strings, numbers, true/false/null) for the push endpoint and the E2E payloads. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			if (text == null) {
				throw new IllegalArgumentException("no JSON");
			}
			Json p = new Json(text);
			Object v = p.value();
			p.ws();
			if (p.i != p.s.length()) {
				throw new IllegalArgumentException("trailing text at " + p.i);
			}
			return v;
		}

		static Map<?, ?> map(Object o) {
			return o instanceof Map ? (Map<?, ?>) o : Map.of();
		}

		static String string(Object o) {
			return o == null ? null : String.valueOf(o);
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private Object value() {
			ws();
			if (i >= s.length()) {
				throw new IllegalArgumentException("unexpected end");
			}
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (peek('}')) {
					return m;
				}
				do {
					ws();
					String k = str();
					ws();
					expect(':');
					m.put(k, value());
					ws();
				} while (peek(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (peek(']')) {
					return l;
				}
				do {
					l.add(value());
					ws();
				} while (peek(','));
				expect(']');
				return l;
			}
			if (c == '"') {
				return str();
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eEtruefalsn".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String word = s.substring(start, i);
			switch (word) {
				case "true":
					return Boolean.TRUE;
				case "false":
					return Boolean.FALSE;
				case "null":
					return null;
				default:
					try {
						return word.contains(".") || word.contains("e") || word.contains("E") ? (Object) Double.parseDouble(word) : (Object) Long.parseLong(word);
					} catch (NumberFormatException e) {
						throw new IllegalArgumentException("bad value at " + start);
					}
			}
		}

		private String str() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (i < s.length()) {
				char c = s.charAt(i++);
				if (c == '"') {
					return sb.toString();
				}
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
						case 'n': sb.append('\n'); break;
						case 't': sb.append('\t'); break;
						case 'r': sb.append('\r'); break;
						case 'b': sb.append('\b'); break;
						case 'f': sb.append('\f'); break;
						case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
						default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
			throw new IllegalArgumentException("unterminated string");
		}

		private boolean peek(char c) {
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			ws();
			if (!peek(c)) {
				throw new IllegalArgumentException("'" + c + "' expected at " + i);
			}
		}
	}
}
