package auth;

import android.content.Context;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.StringUtils;

import java.util.Hashtable;

/**
 * Copies fields of a login reply into the BrokerSession, AccountDetails and Exchange singletons.
 * The instance keeps the 1FA and 2FA values of the last parse.
 */
public class LoginResponse {

	private String tradePassword;
	private Context context;
	private Hashtable response;
	private ResponseParser parser;
	private String oneFa;
	private String twoFa;

	public LoginResponse(Context context, ResponseParser parser) {
		this.context = context;
		this.parser = parser;
	}

	public void parseResponse() {
		// Almost every field comes from this nested table. Only session_id and accounts are read
		// from the top level of the reply.
		response = (Hashtable) parser.getValue("External Modifier");

		if (response == null || response.isEmpty()) {
			// A missing or empty table is not handled separately
		}
		// process common data
		String sessionId = (String) parser.getValue("session_id");
		String userName = (String) response.get("USER");
		String peopleID = (String) response.get("PEOPLEID");
		BrokerSession.getInstance(context).setSessionId(sessionId);
		BrokerSession.getInstance(context).setUsername(userName);
		AccountDetails.getInstance(context).setPeopleID(peopleID);

		// The account list and guest flag are stored only when the reply has an accounts table. A
		// reply without one keeps the earlier accounts and user type.
		Hashtable accData = (Hashtable) parser.getValue("accounts");
		if (accData != null) {
			String guestFlag = (String) response.get("GUEST_FLAG");
			if (guestFlag != null) {
				AccountDetails.getInstance(context).setUserType(guestFlag);
			}
			AccountDetails.getInstance(context).setAccounts(accData);
		}

		/**
		 * Representing the exchange details associated with each account
		 */
		String exchanges = (String) response.get("EXCHANGES");
		if (exchanges != null) {
			Exchange.getInstance(context).putExchanges(exchanges);
			// Representing the symbol suffix for each exchange.
			String symbolSuffix = (String) response.get("SYMBOL_SUFFIX");
			Exchange.getInstance(context).putDisplayCounters(symbolSuffix);
		}

		/*
		 * Short Sell list for each exchage
		 */
		String shortSell = (String) response.get("SHORT_SELL");
		if (shortSell != null) {
			Exchange.getInstance(context).putShortSellOption(shortSell);
		}

		String delayExchanges = (String) response.get("CHART_DELAY_FLAG");
		if (delayExchanges != null) {
			Exchange.getInstance(context).putChartDelayOption(delayExchanges);
		}

		// Market Insight.
		String mktInsight = (String) response.get("MARKET_INSIGHT");
		if (mktInsight != null) {
			Exchange.getInstance(context).putMktInsightCountry(mktInsight);
		}

		/**
		 * Representing the currency details associated with each account
		 */
		String currencyStr = (String) response.get("SETTLEMENT_CURRENCY");
		if (currencyStr != null) {
			AccountDetails.getInstance(context).putSettlementCurrency(currencyStr);
		}
		/**
		 * Representing the order details associated with each account
		 */
		String orderType = (String) response.get("ORDER_TYPE");
		if (orderType != null) {
			AccountDetails.getInstance(context).putOrderType(orderType);
		}
		/**
		 * Representing the validity details associated with each account
		 */
		String validity = (String) response.get("VALIDITY");
		if (validity != null) {
			AccountDetails.getInstance(context).putValidity(validity);
		}
		/**
		 * Representing the Session Details details associated with each account
		 */
		String sessionCodes = (String) response.get("SESSIONS");
		if (sessionCodes != null) {
			AccountDetails.getInstance(context).putSessionCode(sessionCodes);
		}
		/**
		 * Representing the Trigger Type details associated with each account
		 */
		String triggerType = (String) response.get("TRIGGER_TYPE");
		if (triggerType != null) {
			AccountDetails.getInstance(context).putTriggerType(triggerType);
		}
		/**
		 * Representing the Trigger Price Type details associated with each account
		 */
		String triggerPriceType = (String) response.get("TRIGGER_PRICE_TYPE");
		if (triggerPriceType != null) {
			AccountDetails.getInstance(context).putTriggerPriceType(triggerPriceType);
		}
		/**
		 * Representing the Trigger Condition details associated with each account
		 */
		String triggerCondition = (String) response.get("TRIGGER_CONDITION");
		if (triggerCondition != null) {
			AccountDetails.getInstance(context).putTriggerCondition(triggerCondition);
		}

		/**
		 * Representing the GTD Days details associated with each account
		 * */
		String gtdDays = (String) response.get("GTD_DAYS");
		// GTD_DAYS, REACH_TC and AMEND_FLAG skip empty strings as well as null. The fields above
		// store an empty string as given.
		if (!(gtdDays == null || "".equals(gtdDays))) {
			AccountDetails.getInstance(context).putGtdDays(gtdDays);
		}

		/**
		 * Representing the REACH TC disclaimer details associated with each account
		 * */
		String reachTCFlag = (String) response.get("REACH_TC");
		if (!(reachTCFlag == null || "".equals(reachTCFlag))) {
			AccountDetails.getInstance(context).putReachTCFlagStatus(reachTCFlag);
		}

		// Reads the same table, so it relies on response being set above.
		applyDisclaimers();

		/**
		 * Representing the AMEND Flag details associated with each account
		 * */
		String amendFlag = (String) response.get("AMEND_FLAG");
		if (!(amendFlag == null || "".equals(amendFlag))) {
			AccountDetails.getInstance(context).putAmendOrderFlag(amendFlag);
		}

		// Kept in fields as well as stored, for isOneFa and getTwoFa after parsing.
		oneFa = (String) response.get("1FA");
		twoFa = (String) response.get("2FA");

		if (oneFa != null) {
			AccountDetails.getInstance(context).setOnefaAllowed(oneFa);
		}

		if (twoFa != null) {
			AccountDetails.getInstance(context).setTwofaAllowed(twoFa);
		}

		/**
		 * Representing the Trade password flag associated with each account
		 * */
		tradePassword = (String) response.get("PWD_FLG");
		// This flag is always written. A missing or empty PWD_FLG resets it to "Y".
		if (tradePassword != null && !"".equals(tradePassword)) {
			AccountDetails.getInstance(context).setTradePasswordFlag(tradePassword);
		} else {
			AccountDetails.getInstance(context).setTradePasswordFlag("Y");
		}

	}

	/**
	 * Apply Disclaimers details associated with each account
	 *
	 */
	private void applyDisclaimers() {
		/**
		 * Representing the Disclaimers details associated with each account
		 * */
		String disclaimerUrl = (String) response.get("DISCLAIMER_URL");
		// The URL is stored as given. The disclaimer texts below pass through StringUtils.unescape
		// first.
		if (disclaimerUrl != null) {
			AccountDetails.getInstance(context).setDisclaimerURL(disclaimerUrl);
		}
		String disclaimerForDelayedData = (String) response.get("DELAY_DISCLAIMER");
		if (disclaimerForDelayedData != null) {
			AccountDetails.getInstance(context).setDelayDisclaimer(StringUtils.unescape(disclaimerForDelayedData));
		}
		String disclaimerForNonVotializable = (String) response.get("NVDR_DISCLAIMER");
		if (disclaimerForNonVotializable != null) {
			AccountDetails.getInstance(context).setNvdrDisclaimer(StringUtils.unescape(disclaimerForNonVotializable));
		}
		String disclaimerForSET = (String) response.get("SET_DISCLAIMER");
		if (disclaimerForSET != null) {
			AccountDetails.getInstance(context).setSetDisclaimer(StringUtils.unescape(disclaimerForSET));
		}
		String disclaimerForAMERICAN = (String) response.get("ARCA_DISCLAIMER");
		if (disclaimerForAMERICAN != null) {
			AccountDetails.getInstance(context).setArcaDisclaimer(StringUtils.unescape(disclaimerForAMERICAN));
		}

	}

	/**
	 * True only for exactly "Y". Lower-case "y", an empty value or a missing 1FA all give false.
	 */
	public boolean isOneFa() {
		return oneFa != null && !oneFa.isEmpty() && "Y".equals(oneFa);
	}

	/**
	 * Null until parseResponse runs, or when the reply has no 2FA.
	 */
	public String getTwoFa() {
		return twoFa;
	}
}
