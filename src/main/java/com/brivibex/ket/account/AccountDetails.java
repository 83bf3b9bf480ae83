/*
 * Keeps one shared, serializable object of per-login account settings: payment modes, settlement
 * currencies, order and trigger lookup tables, advance order flags, dealer details, disclaimers
 * and sign-in flags. The put methods split delimited server strings with StringUtils.split into
 * arrays and hashtables, and most of them set hasDirtyData; persist saves the instance through
 * PersistenceHelper only while that flag is set, and getInstance reloads the saved copy on first
 * use. Login status, people ID, fingerprint flags, the trade password flag and the auth token go
 * to PreferenceStore instead, so persist and kill do not touch them. getInstance must run before
 * any other call, because it sets the static context and preferenceStore that the Accounts,
 * AdvanceOrderDataParser and preference calls all use.
 */
package com.brivibex.ket.account;

import android.content.Context;

import com.brivibex.app.AppVariables;
import com.brivibex.app.PersistenceHelper;
import com.brivibex.data.Accounts;
import com.brivibex.data.BrokerSession;
import com.brivibex.ket.tradenew.AdvanceOrderDataParser;
import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

import log.Logger;
import prefs.PreferenceStore;
import crypto.CryptoUtils;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class AccountDetails implements Serializable {
    /**
     * Static, so it is not part of the serialized object; getInstance replaces it on every call
     * and the latest Context wins.
     */
    private static Context context;
    /**
     * Created again on every getInstance call; holds the values kept outside the serialized
     * object.
     */
    private static PreferenceStore preferenceStore;
    /**
     * Null until the first getInstance call and set back to null by kill.
     */
    private static AccountDetails instance;
    /**
     * The parsing methods and setAccounts set this, and persist clears it after saving. The plain
     * setters (disclaimers, user type, GTD days, help desk number, the 1FA/2FA and
     * password-expired flags) leave it as it is, so their values are only saved when another
     * change also sets it.
     */
    private boolean hasDirtyData = false;
    /**
     * One raw ';'-joined payment-mode string per account index, filled by setAccounts from the
     * account's "PaymentType" detail.
     */
    private String[] paymentModes;
    private String[] displayNames;

    /**
     * These start as empty strings, so their getters return "" rather than null before the setters
     * run.
     */
    private String disclaimerID = "", userType = "", arcaDisclaimer = "", nvdrDisclaimer = "", portfolioDisclaimer = "";
    private String delayDisclaimer = "";
    private String setDisclaimer = "";
    private String educationURL;
    private String[] osPosPaymentModes;
    private String gtdDays;
    private String helpDeskNo;



    /**
     * Working list that putSettlementCurrency rebuilds for each trade type; each finished list is
     * stored in the table below.
     */
    private ArrayList<String> currencyList = new ArrayList<>();
    /**
     * Maps exchange to a table that maps trade type to a list of currencies.
     */
    private MSFHashtable settlementCurrencyHashtable = new MSFHashtable();
    /**
     * The one list that fetchSettlementCurrency clears and returns on every call, so a later call
     * changes the list an earlier caller still holds.
     */
    private ArrayList<String> curencyListFromResponse = new ArrayList<>();

    private ArrayList<String> paymentModeList = new ArrayList<>();
    /**
     * Maps exchange to its list of payment modes; fetchPaymentMode reads it and fills the shared
     * list below.
     */
    private MSFHashtable paymentModeHashtable = new MSFHashtable();
    private ArrayList<String> paymentModeFromResponse = new ArrayList<>();

    private ArrayList<String> osPosPaymentModeList = new ArrayList<>();
    private MSFHashtable osPosPaymentModeHashtable = new MSFHashtable();
    private ArrayList<String> osPosPaymentModeFromResponse = new ArrayList<>();

    /**
     * Maps account ID to a table of order type and flag; isAdvanceOrderEnabled reads it and
     * putAdvanceOrderFlag fills it.
     */
    private Hashtable<String, Hashtable<String, String>> advanceOrderFlagHash = new Hashtable<>();
    /**
     * Raw "AdvanceOrderFlagsNew" string per account index, set by setAccounts.
     */
    private String advanceOrderDataNew[];
    private String advanceOrderBasicData[];
    private String[] orderTypeDisplayNames;
    private String[] orderTypeCode;
    /**
     * Maps display name to code. Entries build up across putOrderType calls, while the two arrays
     * above are replaced on each call.
     */
    private Hashtable<String, String> orderTypeHash = new Hashtable<>();
    private String amendOrderFlagStr;
    private String[] triggerTypeDisplayNames;
    private String[] triggerTypeCode;
    private Hashtable<String, String> triggerTypeHash = new Hashtable<>();
    private String[] triggerPriceTypeDisplayNames;
    private String[] triggerPriceTypeCode;
    private Hashtable<String, String> triggerPriceTypeHash = new Hashtable<>();
    private String[] triggerConditionDisplayNames;
    private String[] triggerConditionCode;
    private Hashtable<String, String> triggerConditionHash = new Hashtable<>();
    private String[] sessionCode;
    /**
     * Maps each session code to itself, so getSessionCode can only return its argument or "".
     */
    private Hashtable<String, String> sessionCodeHash = new Hashtable<>();
    private String[] validityDisplayNames;
    private String reachTCFlagStatus;
    private Hashtable<String, Hashtable<String, String>> advanceOrderFlagMasterHash = new Hashtable<>();
    /**
     * "N" until setTwofaAllowed, setOnefaAllowed or setPasswordExpiredFlag gives another value.
     */
    private String twofaAllowed = "N";
    private String onefaAllowed = "N";
    private String passwordExpiredFlag = "N";
    private String[] dealerDetailsData;
    private Hashtable<String, Hashtable<String, String>> dealerDetailsHash = new Hashtable<>();
    private String tradePasswordFlag = "Y";

    /**
     * Only getInstance creates an object, and it may replace that object at once with the saved
     * copy.
     */
    private AccountDetails() {
    }

    /**
     * The parser keeps the parsed result; isBasic tells it whether data is the basic order format
     * or the new one.
     */
    private void loadAdvanceOrderData(String accountId, String data, boolean isBasic) {
        AdvanceOrderDataParser.getInstance(context).parseAdvanceOrderData(accountId, data, isBasic);
        hasDirtyData = true;
    }

    // Dealer details come as "key_value~key_value"; empty values are shown as "--".
    private void putDealerDetails(String accountId, String data) {
        String details[] = StringUtils.split(data, '~');
        Hashtable<String, String> detailsHash = new Hashtable<>();
        for (String s : details) {
            // The limit of 2 lets a value contain underscores: "Tel_12_34" gives key "Tel" and
            // value "12_34". A part with no "_" gives a one-element array, and reading index 1
            // then throws.
            String openLinkArray[] = s.split("_", 2);
            detailsHash.put(openLinkArray[0], !"".equals(openLinkArray[1]) ? openLinkArray[1] : "--");
        }
        // Replaces any earlier table for this account.
        dealerDetailsHash.put(accountId, detailsHash);
    }

    /**
     * Sets context and preferenceStore even when the instance already exists. On the first call it
     * builds a blank object, then swaps it for the copy PersistenceHelper.load returns, if any.
     */
    public static AccountDetails getInstance(Context context) {
        AccountDetails.context = context;
        preferenceStore = new PreferenceStore(context);
        if (instance == null) {
            instance = new AccountDetails();
            AccountDetails details = (AccountDetails) PersistenceHelper.load(context, "AccountDetails");
            if (details != null) {
                instance = details;
            }
        }
        return instance;
    }

    /**
     * Compares every key ignoring case, so "sgx" matches "SGX"; if two keys differ only in case,
     * both lists are appended. Returns the shared list, which is empty when nothing matches.
     */
    public ArrayList<String> fetchOSPosPaymentMode(String exchange) {
        osPosPaymentModeFromResponse.clear();
        Enumeration<String> enumeration = osPosPaymentModeHashtable.keys();
        while (enumeration.hasMoreElements()) {
            String keyExchange = enumeration.nextElement();
            if ((keyExchange.equalsIgnoreCase(exchange))) {

                Logger.log("exchange =============== " + exchange);
                // The cast holds because putOSPosPaymentMode stores an ArrayList for each
                // exchange.
                ArrayList<String> paymentModeForExchangeList = (ArrayList<String>) osPosPaymentModeHashtable.get(keyExchange);
                for (int i = 0; i < paymentModeForExchangeList.size(); i++) {
                    osPosPaymentModeFromResponse.add(paymentModeForExchangeList.get(i).toString());
                }
            }
        }
        Logger.log("OS Positions paymentModeFromResponse =============== " + osPosPaymentModeFromResponse);
        return osPosPaymentModeFromResponse;
    }

    /**
     * Works like fetchOSPosPaymentMode, but over the table filled by putPaymentMode.
     */
    public ArrayList<String> fetchPaymentMode(String exchange) {
        paymentModeFromResponse.clear();
        Enumeration<String> enumeration = paymentModeHashtable.keys();
        while (enumeration.hasMoreElements()) {
            String keyExchange = enumeration.nextElement();
            if ((keyExchange.equalsIgnoreCase(exchange))) {

                Logger.log("exchange =============== " + exchange);
                ArrayList<String> paymentModeForExchangeList = (ArrayList<String>) paymentModeHashtable.get(keyExchange);
                for (int i = 0; i < paymentModeForExchangeList.size(); i++) {
                    paymentModeFromResponse.add(paymentModeForExchangeList.get(i).toString());
                }
            }
        }
        Logger.log("paymentModeFromResponse =============== " + paymentModeFromResponse);
        return paymentModeFromResponse;
    }

    public ArrayList<String> fetchSettlementCurrency(String exchange, String tradeType) {
        // Returns null before clearing the shared list, so that list still holds the last result.
        if (tradeType == null || "".equals(tradeType)){ return null;}
        MSFHashtable currencyHashtable = new MSFHashtable();
        curencyListFromResponse.clear();
        Enumeration<String> enumeration = settlementCurrencyHashtable.keys();
        while (enumeration.hasMoreElements()) {
            String keyExchange = enumeration.nextElement();
            // Matches exchange and then trade type ignoring case. After
            // putSettlementCurrency("SGX:CASH~USD$SGD"), fetchSettlementCurrency("sgx", "cash")
            // returns one entry, "[USD, SGD]".
            if ((keyExchange.equalsIgnoreCase(exchange))) {
                currencyHashtable = (MSFHashtable) settlementCurrencyHashtable.get(keyExchange);
                Enumeration<String> tradeTypeEnumeration = currencyHashtable.keys();
                while (tradeTypeEnumeration.hasMoreElements()) {
                    String tradeTypeKey = tradeTypeEnumeration.nextElement();
                    if ((tradeTypeKey.equalsIgnoreCase(tradeType))) {
                        // The whole currency list is added as one entry in its string form.
                        curencyListFromResponse.add(currencyHashtable.get(tradeTypeKey).toString());
                    }
                }
            }
        }
        return curencyListFromResponse;
    }

    public String getAccountType(String accountId) {
        return Accounts.getInstance(context).getAccountDetails(accountId, "TypeOfAccount");
    }

    /**
     * accountIndex is the position setAccounts used, taken from Accounts.getAccountId; the array
     * stays null until setAccounts runs.
     */
    public String getAdvanceOrderFlagStr(int accountIndex) {
        return advanceOrderDataNew[accountIndex];
    }

    /**
     * Reads the raw string that putAmendOrderFlag stored, which is null before that call.
     */
    public HashMap<String, String> getAmendFlagForExchange(String exchange) {
        return AdvanceOrderDataParser.getInstance(context).getAmendFlagHashForExchange(amendOrderFlagStr, exchange);
    }

    public String getArcaDisclaimer() {
        return arcaDisclaimer;
    }

    /**
     * Reads data the parser took in when loadAdvanceOrderData ran with isBasic true.
     */
    public ArrayList<String> getBasicOrderTypeForExchange(String exchange, String accountId) {
        return AdvanceOrderDataParser.getInstance(context).getBasicDataArray(AdvanceOrderDataParser.ORDER_TYPE_DATA, exchange, accountId);
    }

    public ArrayList<String> getBasicValidityForExchange(String exchange, String accountId) {
        return AdvanceOrderDataParser.getInstance(context).getBasicDataArray(AdvanceOrderDataParser.VALIDITY_DATA, exchange, accountId);
    }


    /**
     * Passes an empty order type, so the result is not narrowed by order type as it is in
     * getValidityForExchange.
     */
    public ArrayList<String> getContingentTypeForExchange(String exchange, String accountId) {
        return AdvanceOrderDataParser.getInstance(context).getNewAdvanceOrderData(AdvanceOrderDataParser.CONTINGENT_ORDER_DATA, exchange, accountId, "");
    }

    public Hashtable<String, String> getDealerDetailsHash(String accountId) {
        // Never returns null: an unknown account gives a new empty table. A known account gives
        // the stored table itself, so changes to it change the stored data.
        if (dealerDetailsHash != null && !dealerDetailsHash.isEmpty() && dealerDetailsHash.containsKey(accountId)) return dealerDetailsHash.get(accountId);
        else return new Hashtable<>();
    }

    public String getDelayDisclaimer() {
        return delayDisclaimer;
    }

    /**
     * Pairs with setDisclaimer; both use the portfolioDisclaimer field.
     */
    public String getDisclaimer() {
        return portfolioDisclaimer;
    }

    /**
     * Returns the value given to setDisclaimerURL.
     */
    public String getDisclaimerURL() {
        return disclaimerID;
    }

    public String getEducationURL() {return educationURL;}

    public String getGtdDays() {return gtdDays;}

    public String getHelpDeskNo() {return helpDeskNo;}

    public String getIsPrefundedAccount(String accountId) {
        return Accounts.getInstance(context).getAccountDetails(accountId, "Prefunded");
    }

    public String getMargin(String accountId) {
        return Accounts.getInstance(context).getAccountDetails(accountId, "Margin");
    }

    public String getNvdrDisclaimer() {
        return nvdrDisclaimer;
    }

    public String getOSPosPaymentModeStr(int accountIndex) {
        return osPosPaymentModes[accountIndex];
    }

    /**
     * Splits the account's raw string on ';', so "A;B" gives ["A", "B"]; a null entry for the
     * index throws.
     */
    public String[] getOSPosPaymentModes(int accountIndex) {
        return osPosPaymentModes[accountIndex].split(";");
    }

    public String getOnefaAllowed() {
        return onefaAllowed;
    }

    public String getOrderTypeCode(String orderTypeDisplayName) {
        // Exact, case-sensitive lookup by display name, unlike getOrderTypeDisplayName, which
        // ignores case.
        return orderTypeHash.containsKey(orderTypeDisplayName) ? orderTypeHash.get(orderTypeDisplayName) : "";
    }

    public String getOrderTypeDisplayName(String orderTypeCode) {
        // Scans the parallel code and name arrays and returns the name at the first index whose
        // code matches, ignoring case. Gives "" when nothing matches or when putOrderType has not
        // run; a null argument throws once the arrays exist.
        String orderTypeDisplayName = "";
        if (this.orderTypeCode != null) {
            for (int i = 0; i < this.orderTypeCode.length; i++) {
                if (orderTypeCode.equalsIgnoreCase(this.orderTypeCode[i]))
                    return orderTypeDisplayNames[i];
            }
        }
        return orderTypeDisplayName;
    }

    public String[] getOrderTypeDisplayNames() {
        return orderTypeDisplayNames;
    }

    /**
     * Uses the non-basic data that loadAdvanceOrderData took in with isBasic false.
     */
    public ArrayList<String> getOrderTypeForExchange(String exchange, String accountId) {
        return AdvanceOrderDataParser.getInstance(context).getNewAdvanceOrderData(AdvanceOrderDataParser.ORDER_TYPE_DATA, exchange, accountId, "");
    }

    public String getPasswordExpiredFlag() {
        return passwordExpiredFlag;
    }

    public String getPaymentModeStr(int accountIndex) {
        return paymentModes[accountIndex];
    }

    public String[] getPaymentModes(int accountIndex) {
        return paymentModes[accountIndex].split(";");
    }

    /**
     * Read from preferences, so neither persist nor kill affects it.
     */
    public String getPeopleID() {
        return preferenceStore.getString("PEOPLE_ID");
    }

    /**
     * Stored tokens are decrypted with the app ID. What saveAuthToken encrypts is the username, a
     * '~' and the token, so a successful decrypt returns that combined string. A null or empty
     * value is returned as is, and on GeneralSecurityException the stored encrypted string is
     * returned unchanged.
     */
    public String getSavedAuthToken() {
        String token = preferenceStore.getString("AUTHENTICATION_TOKEN");
        if (token != null && !"".equals(token)) {
            try {
                return CryptoUtils.decrypt(AppVariables.getInstance(context).getAppId(), token);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    public String getSessionCode(String orderTypeDisplayName) {
        // Because sessionCodeHash maps each code to itself, this returns the argument when it is a
        // known code, otherwise "".
        return sessionCodeHash.containsKey(orderTypeDisplayName) ? sessionCodeHash.get(orderTypeDisplayName) : "";
    }

    public String getSetDisclaimer() {
        return setDisclaimer;
    }

    public String getShowFingerprintViewsFlag() {
        return preferenceStore.getString("SHOW_FINGERPRINT_VIEWS_FLAG");
    }

    /**
     * Reads the preference key written by setTradePasswordFlag, not the tradePasswordFlag field.
     */
    public String getTradePasswordFlag() {
        return preferenceStore.getString("TRADE_PASSWORD_FLAG");
    }

    public String getTriggerConditionCode(String triggerConditionName) {
        return triggerConditionHash.containsKey(triggerConditionName) ? triggerConditionHash.get(triggerConditionName) : "";
    }

    /**
     * Same scan as getOrderTypeDisplayName, over the trigger condition arrays.
     */
    public String getTriggerConditionDisplayName(String triggerConditionCode) {
        String triggerConditionDisplayName = "";
        if (this.triggerConditionCode != null) {
            for (int i = 0; i < this.triggerConditionCode.length; i++) {
                if (triggerConditionCode.equalsIgnoreCase(this.triggerConditionCode[i]))
                    return triggerConditionDisplayNames[i];
            }
        }
        return triggerConditionDisplayName;
    }

    public String[] getTriggerConditionDisplayNames() {
        return triggerConditionDisplayNames;
    }

    public String getTriggerPriceTypeCode(String triggerPriceTypeName) {
        return triggerPriceTypeHash.containsKey(triggerPriceTypeName) ? triggerPriceTypeHash.get(triggerPriceTypeName) : "";
    }

    /**
     * Same scan as getOrderTypeDisplayName, over the trigger price type arrays.
     */
    public String getTriggerPriceTypeDisplayName(String triggerPriceTypeCode) {
        String triggerPriceTypeDisplayName = "";
        if (this.triggerPriceTypeCode != null) {
            for (int i = 0; i < this.triggerPriceTypeCode.length; i++) {
                if (triggerPriceTypeCode.equalsIgnoreCase(this.triggerPriceTypeCode[i]))
                    return triggerPriceTypeDisplayNames[i];
            }
        }
        return triggerPriceTypeDisplayName;
    }

    public String[] getTriggerPriceTypeDisplayNames() {
        return triggerPriceTypeDisplayNames;
    }

    public String getTriggerTypeCode(String triggerTypeName) {
        return triggerTypeHash.containsKey(triggerTypeName) ? triggerTypeHash.get(triggerTypeName) : "";
    }

    public String[] getTriggerTypeDisplayNames() {
        return triggerTypeDisplayNames;
    }

    public String getTwofaAllowed() {
        return twofaAllowed;
    }

    public String getUserType() {
        return userType;
    }

    public String[] getValidityDisplayNames() {
        return validityDisplayNames;
    }

    /**
     * Passes orderType through, so the validities are narrowed by order type as well as by
     * exchange and account.
     */
    public ArrayList<String> getValidityForExchange(String exchange, String accountId, String orderType) {
        return AdvanceOrderDataParser.getInstance(context).getNewAdvanceOrderData(AdvanceOrderDataParser.VALIDITY_DATA, exchange, accountId, orderType);
    }

    /**
     * Only "Y" counts as enabled. An accountId missing from the table is not enabled.
     */
    public boolean isAdvanceOrderEnabled(String accountId, String orderType) {
        boolean enabled = false;
        if (!advanceOrderFlagHash.isEmpty()) {
            if (advanceOrderFlagHash.containsKey(accountId) && advanceOrderFlagHash.get(accountId).containsKey(orderType)) {
                String flag = advanceOrderFlagHash.get(accountId).get(orderType);
                enabled = "Y".equals(flag);
            }
        }
        return enabled;
    }

    /**
     * Works per exchange from the parser's data, not per account from advanceOrderFlagHash.
     */
    public boolean isAdvanceOrderEnabledExchange(String exchange, String orderType) {
        return AdvanceOrderDataParser.getInstance(context).isAdvanceOrderEnabledExchange(exchange, orderType);
    }

    /**
     * A null account type gives false, since equalsIgnoreCase returns false for null.
     */
    public boolean isCashAccount(String accountId) {
        String type = getAccountType(accountId);
        return "Cash".equalsIgnoreCase(type);
    }

    public boolean isFingerprintActivated() {
        return preferenceStore.getBoolean("IS_FINGERPRINT_ACTIVATED");
    }

    /**
     * putReachTCFlagStatus must have stored a non-null value first, because a null status throws
     * here.
     */
    public boolean isReachTCAccepted() {
        return reachTCFlagStatus.equals("Y");
    }

    public boolean isUserLoggedIn() {
        return preferenceStore.getBoolean("LOGIN_STATUS_FLAG");
    }

    /**
     * instance is cleared before persist runs, and hasDirtyData is forced on, so persist always
     * calls save and passes it null rather than this object. The next getInstance then builds a
     * new object, or takes whatever load returns.
     */
    public void kill() {
        instance = null;
        hasDirtyData = true;
        persist();
    }

    /**
     * Saves the static instance, which may not be this object, and then clears the flag; when the
     * flag is not set it only logs.
     */
    public void persist() {
        if (hasDirtyData) {
            PersistenceHelper.save(context, "AccountDetails", instance);
            Logger.log("Persist==== AccountDetails saved!.");
            hasDirtyData = false;
        } else {
            Logger.log("Persist==== AccountDetails does not hold any dirty data...");
        }
    }

    // Format: "accountId:type_flag~type_flag|accountId:..."
    public void putAdvanceOrderFlag(String accountWiseAdvOrderFlags) {
        // Example: "A1:LMT_Y~STP_N|A2:LMT_N" gives A1 → {LMT=Y, STP=N} and A2 → {LMT=N}. The first
        // colon part is the account ID, and every later part is read as flags. The local table
        // shadows the field of the same name, so entries are put into both the field and
        // advanceOrderFlagMasterHash.
        String[] advOrdFlags = StringUtils.split(accountWiseAdvOrderFlags, '|');
        for (String flags : advOrdFlags) {
            Hashtable<String, String> advanceOrderFlagHash = new Hashtable<>();
            String[] flagStr = StringUtils.split(flags, ':');
            String accountID = "";
            for (int i = 0; i < flagStr.length; i++) {
                // True only when i is 0, so only the first ':' part is taken as the account ID.
                if (i == 0 && i % 2 == 0) {
                    accountID = flagStr[i];
                } else {
                    String orderTypFlag[] = StringUtils.split(flagStr[i], '~');
                    for (String type : orderTypFlag) {
                        String[] status = StringUtils.split(type, '_');
                        // A flag without "_" leaves status with one element, and reading index 1
                        // then throws.
                        advanceOrderFlagHash.put(status[0], status[1]);
                    }
                }
                // Runs for every part, including the account ID part. It puts the same table
                // object again each time, so flags added later still show in both tables.
                advanceOrderFlagMasterHash.put(accountID, advanceOrderFlagHash);
                this.advanceOrderFlagHash.put(accountID, advanceOrderFlagHash);
            }
        }
        hasDirtyData = true;
    }

    /**
     * Keeps the raw string for getAmendFlagForExchange and also has the parser parse it.
     */
    public void putAmendOrderFlag(String amendFlagStr) {
        this.amendOrderFlagStr = amendFlagStr;
        AdvanceOrderDataParser.getInstance(context).parseAmendFlag(amendFlagStr);
        hasDirtyData = true;
    }

    /**
     * Does not set hasDirtyData, so this value alone does not make persist save.
     */
    public void putGtdDays(String gtdDaysStr) {
        this.gtdDays = gtdDaysStr;
    }

    public void putHelpDeskNumber(String helpDeskNumberStr) {
        this.helpDeskNo = helpDeskNumberStr;
    }

    /**
     * Input is "exchange:mode~mode;exchange:mode". For example, "SGX:A~B;HKEX:A" stores SGX as [A,
     * B] and HKEX as [A]. Exchanges missing from the input keep their earlier lists, and an
     * exchange named again is replaced.
     */
    public void putOSPosPaymentMode(String osPosPaymentModeStr) {
        osPosPaymentModeList.clear();
        String[] exchanges = StringUtils.split(osPosPaymentModeStr, ';');
        for (int i = 0; i < exchanges.length; i++) {
            String[] exchagePayments = StringUtils.split(exchanges[i], ':');
            // A new list for each exchange, so every table value is its own object.
            osPosPaymentModeList = new ArrayList<>();
            // A value with no '~' is stored as a one-element list. An entry with no ':' has no
            // index 1 and throws.
            if (exchagePayments[1].contains("~")) {
                String[] modes = StringUtils.split(exchagePayments[1], '~');
                for (int j = 0; j < modes.length; j++) {
                    osPosPaymentModeList.add(modes[j]);
                }
            } else {
                osPosPaymentModeList.add(exchagePayments[1]);
            }
            osPosPaymentModeHashtable.put(exchagePayments[0], osPosPaymentModeList);
        }
        Logger.log("final os position payment mode hashtable --------------------- " + osPosPaymentModeHashtable);
        hasDirtyData = true;
    }

    /**
     * Input is "name~code|name~code". For example, "A~1|B~2" gives names [A, B] and codes [1, 2],
     * and adds A→1 and B→2 to orderTypeHash. A part without '~' throws on index 1.
     */
    public void putOrderType(String orderType) {
        String orderTypeArray[] = StringUtils.split(orderType, '|');
        orderTypeDisplayNames = new String[orderTypeArray.length];
        orderTypeCode = new String[orderTypeArray.length];
        for (int idx = 0; idx < orderTypeArray.length; idx++) {
            String typeCode[] = StringUtils.split(orderTypeArray[idx], '~');
            orderTypeDisplayNames[idx] = typeCode[0];
            orderTypeCode[idx] = typeCode[1];
            orderTypeHash.put(orderTypeDisplayNames[idx], orderTypeCode[idx]);
        }
        hasDirtyData = true;
    }

    /**
     * Same format and steps as putOSPosPaymentMode, written into paymentModeHashtable.
     */
    public void putPaymentMode(String paymentMode) {
        paymentModeList.clear();
        String[] exchanges = StringUtils.split(paymentMode, ';');
        for (int i = 0; i < exchanges.length; i++) {
            String[] exchagePayments = StringUtils.split(exchanges[i], ':');
            paymentModeList = new ArrayList<>();
            if (exchagePayments[1].contains("~")) {
                String[] modes = StringUtils.split(exchagePayments[1], '~');
                for (int j = 0; j < modes.length; j++) {
                    paymentModeList.add(modes[j]);
                }
            } else {
                paymentModeList.add(exchagePayments[1]);
            }
            paymentModeHashtable.put(exchagePayments[0], paymentModeList);
        }
        Logger.log("final payment mode hashtable --------------------- " + paymentModeHashtable);
        hasDirtyData = true;
    }

    /**
     * Does not set hasDirtyData.
     */
    public void putReachTCFlagStatus(String reachTCFlagStatus) {

        this.reachTCFlagStatus = reachTCFlagStatus;
    }

    /**
     * Input is '~'-separated codes, for example "X~Y"; the hash keeps codes from earlier calls.
     */
    public void putSessionCode(String sessionCodeStr) {
        sessionCode = StringUtils.split(sessionCodeStr, '~');
        for (int i = 0; i < sessionCode.length; i++) {
            sessionCodeHash.put(sessionCode[i], sessionCode[i]);
        }
        hasDirtyData = true;
    }

    // Format: "exchange:tradeType~cur$cur|tradeType~cur;exchange:..."
    public void putSettlementCurrency(String settlementCurrency) {
        currencyList.clear();
        String[] exchanges = StringUtils.split(settlementCurrency, ';');
        for (int i = 0; i < exchanges.length; i++) {
            // A new table for each exchange, so an exchange named again loses the trade types it
            // had before. For example, "SGX:CASH~USD$SGD|CFD~USD" gives SGX → {CASH → [USD, SGD],
            // CFD → [USD]}.
            MSFHashtable typeHashtable = new MSFHashtable();
            String[] exchagePayments = StringUtils.split(exchanges[i], ':');

            String[] modes = StringUtils.split(exchagePayments[1], '|');
            for (int j = 0; j < modes.length; j++) {
                String[] types = StringUtils.split(modes[j], '~');
                currencyList = new ArrayList<>();

                if (types[1]!=null && types[1].contains("$")) {
                    String[] currency = StringUtils.split(types[1], '$');
                    for (int k = 0; k < currency.length; k++) {
                        currencyList.add(currency[k]);
                    }
                } else {
                    currencyList.add(types[1]);
                }
                typeHashtable.put(types[0], currencyList);
            }
            settlementCurrencyHashtable.put(exchagePayments[0], typeHashtable);
        }
        Logger.log("final settlement currency hashtable --------------------- " + settlementCurrencyHashtable);
        hasDirtyData = true;
    }

    /**
     * Same "name~code|name~code" format and steps as putOrderType, for trigger conditions.
     */
    public void putTriggerCondition(String triggerCondition) {
        String triggerConditionArray[] = StringUtils.split(triggerCondition, '|');
        triggerConditionDisplayNames = new String[triggerConditionArray.length];
        triggerConditionCode = new String[triggerConditionArray.length];
        for (int idx = 0; idx < triggerConditionArray.length; idx++) {
            String triggerCond[] = StringUtils.split(triggerConditionArray[idx], '~');
            triggerConditionDisplayNames[idx] = triggerCond[0];
            triggerConditionCode[idx] = triggerCond[1];
            triggerConditionHash.put(triggerConditionDisplayNames[idx], triggerConditionCode[idx]);
        }
        hasDirtyData = true;
    }

    /**
     * Same "name~code|name~code" format and steps as putOrderType, for trigger price types.
     */
    public void putTriggerPriceType(String triggerPriceType) {
        String triggerPriceTypeArray[] = StringUtils.split(triggerPriceType, '|');
        triggerPriceTypeDisplayNames = new String[triggerPriceTypeArray.length];
        triggerPriceTypeCode = new String[triggerPriceTypeArray.length];
        for (int idx = 0; idx < triggerPriceTypeArray.length; idx++) {
            String priceType[] = StringUtils.split(triggerPriceTypeArray[idx], '~');
            triggerPriceTypeDisplayNames[idx] = priceType[0];
            triggerPriceTypeCode[idx] = priceType[1];
            triggerPriceTypeHash.put(triggerPriceTypeDisplayNames[idx], triggerPriceTypeCode[idx]);
        }
        hasDirtyData = true;
    }

    /**
     * Same "name~code|name~code" format and steps as putOrderType, for trigger types.
     */
    public void putTriggerType(String triggerType) {
        String triggerTypeArray[] = StringUtils.split(triggerType, '|');
        triggerTypeDisplayNames = new String[triggerTypeArray.length];
        triggerTypeCode = new String[triggerTypeArray.length];
        for (int idx = 0; idx < triggerTypeArray.length; idx++) {
            String triggType[] = StringUtils.split(triggerTypeArray[idx], '~');
            triggerTypeDisplayNames[idx] = triggType[0];
            triggerTypeCode[idx] = triggType[1];
            triggerTypeHash.put(triggerTypeDisplayNames[idx], triggerTypeCode[idx]);
        }
        hasDirtyData = true;
    }

    /**
     * Only display names, '~'-separated, with no codes; each call replaces the earlier array.
     */
    public void putValidity(String validity) {
        validityDisplayNames = StringUtils.split(validity, '~');
        hasDirtyData = true;
    }

    /**
     * Encrypts the username, a '~' and the token, using the app ID as the key. If encryption
     * fails, nothing is written and any earlier token stays. A null or empty token is written as
     * it is, replacing the stored one.
     */
    public void saveAuthToken(String authToken) {
        if (authToken != null && !"".equals(authToken)) {
            try {
                String _token = CryptoUtils.encrypt(AppVariables.getInstance(context).getAppId(), BrokerSession.getInstance(context).getUsername() + "~" + authToken);
                preferenceStore.putString("AUTHENTICATION_TOKEN", _token);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        } else preferenceStore.putString("AUTHENTICATION_TOKEN", authToken);

    }

    /**
     * Accounts registers the table keyed by "AccountID". Each per-account array is sized to the
     * table, and slot i holds the account at Accounts position i. The loop runs from the last
     * index to the first.
     */
    public void setAccounts(Hashtable accountsHashtable) {
        Accounts.getInstance(context).setAccounts(accountsHashtable, "AccountID");
        paymentModes = new String[accountsHashtable.size()];
        displayNames = new String[accountsHashtable.size()];
        osPosPaymentModes = new String[accountsHashtable.size()];
        advanceOrderDataNew = new String[accountsHashtable.size()];
        advanceOrderBasicData = new String[accountsHashtable.size()];
        dealerDetailsData = new String[accountsHashtable.size()];

        for (int i = accountsHashtable.size() - 1; i >= 0; i--) {
            String accountId = Accounts.getInstance(context).getAccountId(i);
            String accountType = Accounts.getInstance(context).getAccountDetails(accountId, "TypeOfAccount");
            // With no account type the name gets " (Guest)"; otherwise the type is added in
            // brackets, for example "Name (Cash)".
            if (accountType == null) {
                displayNames[i] = Accounts.getInstance(context).getAccountDetails(accountId, "DisplayName") + " (Guest)";
            } else {
                displayNames[i] = Accounts.getInstance(context).getAccountDetails(accountId, "DisplayName") + " (" + accountType + ")";
            }
            paymentModes[i] = Accounts.getInstance(context).getAccountDetails(accountId, "PaymentType");
            osPosPaymentModes[i] = Accounts.getInstance(context).getAccountDetails(accountId, "OSPosPaymentType");
            advanceOrderBasicData[i] = Accounts.getInstance(context).getAccountDetails(accountId, "BasicOrder");
            advanceOrderDataNew[i] = Accounts.getInstance(context).getAccountDetails(accountId, "AdvanceOrderFlagsNew");
            // For each account, basic order data is parsed before the new data, and empty or
            // missing strings are skipped.
            if (advanceOrderBasicData[i] != null && advanceOrderBasicData[i].length() > 0) {
                loadAdvanceOrderData(accountId, advanceOrderBasicData[i], true);
            }
            if (advanceOrderDataNew[i] != null && advanceOrderDataNew[i].length() > 0) {
                loadAdvanceOrderData(accountId, advanceOrderDataNew[i], false);
            }
            dealerDetailsData[i] = Accounts.getInstance(context).getAccountDetails(accountId, "CallMyDealer");
            // Dealer details are parsed only when the string is present and not empty; otherwise
            // any earlier table for the account stays.
            if(dealerDetailsData[i] != null && dealerDetailsData[i].length() > 0) putDealerDetails(accountId, dealerDetailsData[i] );

        }
        hasDirtyData = true;
        // Runs after the loop, once every display name slot is filled.
        Accounts.getInstance(context).setAccountDisplayNames(displayNames);
    }

    public void setArcaDisclaimer(String disclaimer) {
        this.arcaDisclaimer = disclaimer;
    }

    public void setDelayDisclaimer(String disclaimer){
        this.delayDisclaimer = disclaimer;
    }

    public void setDisclaimer(String disclaimer){
        this.portfolioDisclaimer = disclaimer;
    }

    public void setDisclaimerURL(String URL) {
        this.disclaimerID = URL;
    }

    public void setEducationURL(String URL) {this.educationURL = URL;}

    /**
     * Kept in preferences, so persist and kill do not affect it.
     */
    public void setFingerprintActivatedFlag(boolean activatedFlag) {
        preferenceStore.putBoolean("IS_FINGERPRINT_ACTIVATED", activatedFlag);
    }

    public void setLoginStatus(boolean loginStatus) {
        preferenceStore.putBoolean("LOGIN_STATUS_FLAG", loginStatus);
    }

    public void setNvdrDisclaimer(String nvdrDisclaimer) {
        this.nvdrDisclaimer = nvdrDisclaimer;
    }

    public void setOnefaAllowed(String onefaAllowed) {
        this.onefaAllowed = onefaAllowed;
    }

    public void setPasswordExpiredFlag(String passwordExpiredFlag) {
        this.passwordExpiredFlag = passwordExpiredFlag;
    }

    public void setPeopleID(String peopleID) {
        preferenceStore.putString("PEOPLE_ID", peopleID);
    }

    public void setSetDisclaimer(String disclaimer) {
        this.setDisclaimer = disclaimer;
    }

    public void setTradePasswordFlag(String tradePasswordFlag) {
        preferenceStore.putString("TRADE_PASSWORD_FLAG", tradePasswordFlag);
    }

    public void setTwofaAllowed(String twofaAllowed) {
        this.twofaAllowed = twofaAllowed;
    }

    public void setUserType(String userType){
        this.userType = userType;
    }

    /**
     * Writes the key that getShowFingerprintViewsFlag reads.
     */
    public void showFingerprintViewsFlag(String fingerprintFlag) {
        preferenceStore.putString("SHOW_FINGERPRINT_VIEWS_FLAG", fingerprintFlag);
    }
}
