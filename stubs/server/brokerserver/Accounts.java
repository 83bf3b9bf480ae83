package brokerserver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The users of data/accounts.csv. Columns:
 * user, password (plain; LoginHandlers decrypts the app's E2E password and compares), people_id, name, mobile,
 * one_fa (Y/N: 1FA screen), two_fa (Y/N/D: OTP screen / 2FA activation), pwd_exp (Y/N: password
 * expired), pwd_flg (Y/N: trade password flag), guest (0/1: GUEST_FLAG), accounts.
 * The accounts cell lists the user's trading accounts as
 * {@code AccountID:DisplayName:TypeOfAccount:PaymentType} joined by ';' (the 436 reply's
 * AccountID, DisplayName, TypeOfAccount, PaymentType).
 */
final class Accounts {

	record Trading(String id, String displayName, String type, String paymentType) {
	}

	record User(String user, String password, String peopleId, String name, String mobile,
			String oneFa, String twoFa, String pwdExp, String pwdFlg, String guest, List<Trading> accounts) {
	}

	private final Map<String, User> byUser = new LinkedHashMap<>();

	static Accounts load(Path file) throws IOException {
		Accounts a = new Accounts();
		for (Map<String, String> r : DataFiles.csv(file)) {
			List<Trading> trading = new ArrayList<>();
			for (String acct : r.getOrDefault("accounts", "").split(";")) {
				if (acct.isBlank()) {
					continue;
				}
				String[] p = acct.split(":", -1);
				if (p.length != 4) {
					throw new IOException(file + ": account '" + acct + "' is not ID:DisplayName:Type:PaymentType");
				}
				trading.add(new Trading(p[0].trim(), p[1].trim(), p[2].trim(), p[3].trim()));
			}
			User u = new User(r.get("user"), r.get("password"), r.get("people_id"), r.get("name"), r.get("mobile"),
					r.getOrDefault("one_fa", "N"), r.getOrDefault("two_fa", "N"), r.getOrDefault("pwd_exp", "N"),
					r.getOrDefault("pwd_flg", "N"), r.getOrDefault("guest", "0"), Collections.unmodifiableList(trading));
			a.byUser.put(u.user().toLowerCase(Locale.ROOT), u);
		}
		return a;
	}

	/** The user of this login name (without regard to case), or null. */
	User find(String user) {
		return user == null ? null : byUser.get(user.trim().toLowerCase(Locale.ROOT));
	}

	/** The user of this people id, or null. */
	User byPeopleId(String peopleId) {
		for (User u : byUser.values()) {
			if (u.peopleId().equals(peopleId)) {
				return u;
			}
		}
		return null;
	}

	Collection<User> all() {
		return Collections.unmodifiableCollection(byUser.values());
	}
}
