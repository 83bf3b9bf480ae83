/*
 * Holds exchange, country, short-sell, chart-delay and display-counter reference data as one
 * process-wide instance that is restored from and saved through PersistenceHelper under the key
 * "Exchange". Each put method takes one delimited string, splits it into records on "|" (display
 * counters on ";"), splits each record into fields, and fills parallel arrays so that index i in
 * an id array matches index i in its partner array; some put methods also fill a Hashtable.
 * Lookups scan those arrays case-insensitively and return "" when nothing matches or the data was
 * never loaded. Every put sets a dirty flag, and persist writes the instance only while that flag
 * is set, then clears it.
 */
package com.brivibex.ket.exchange;

import android.content.Context;

import log.Logger;

import com.brivibex.app.PersistenceHelper;

import java.io.Serializable;
import java.util.Hashtable;

public class Exchange implements Serializable {

    /**
     * Static, so it is not serialized with the instance; getInstance replaces it on every call,
     * and persist uses whichever context was stored last.
     */
    private static Context context;
    private static Exchange instance;
    private boolean hasDirtyData = false;

    /**
     * Parallel to exchangeNameList, and both arrays are replaced as a whole by putExchanges.
     */
    private String[] exchangeIdList;

    private String[] exchangeNameList;
    /**
     * Both WithALL arrays hold one more element than the plain lists, with "ALL" at index 0.
     */
    private String[] exchangeNameListWithALL;
    private String[] exchangeIdListWithALL;
    /**
     * Maps exchange id to name; entries from earlier putExchanges calls stay in the map, while the
     * arrays are replaced on each call.
     */
    private Hashtable<String, String> exchangeList = new Hashtable<String, String>();
    private Hashtable<String, String> displayCounter = new Hashtable<String, String>();
    /**
     * These four country arrays are parallel and are filled together by putMktInsightCountry from
     * record fields 0 to 3.
     */
    private String[] countryFullName;
    private String[] countryCode;
    private String[] countryCurrency;
    private String[] countryDropDownDisplayName;
    private Hashtable<String, String> shortSellOptionList = new Hashtable<String, String>();
    private String[] shortSellExchangeIdList;
    private String[] shortSellYesOrNo;
    private Hashtable<String, String> chartDelayOptionList = new Hashtable<String, String>();
    private String[] chartDelayExchangeIdList;
    private String[] chartDelayOneOrZero;
    private Hashtable<String, String> exchangeListWithALL = new Hashtable<String, String>();
    private String[] countrystrings;
    private String[] exchangeIds;

    private Exchange() {

    }

    /**
     * On the first call a fresh object is created, then replaced by the saved copy if load returns
     * one; later calls only swap the stored context.
     */
    public static Exchange getInstance(Context context) {
        Exchange.context = context;
        if (instance == null) {
            instance = new Exchange();
            Exchange temp = (Exchange) PersistenceHelper.load(context, "Exchange");
            if (temp != null) {
                instance = temp;
            }

        }

        return instance;
    }

    /**
     * Linear case-insensitive scan that returns the first match; after
     * putChartDelayOption("A_1|B_0"), passing "b" returns "0".
     */
    public String getChartDelayOption(String exchangeId) {
        if (chartDelayExchangeIdList != null) {
            for (int i = 0; i < chartDelayExchangeIdList.length; i++) {
                if (chartDelayExchangeIdList[i].equalsIgnoreCase(exchangeId)) {
                    return chartDelayOneOrZero[i];
                }
            }
        }
        return "";
    }

    public String[] getCountryCode() {
        return countryCode;
    }

    /**
     * Maps a dropdown display name back to its country code, the reverse of getCountryCodeName and
     * getCountryDropDown.
     */
    public String getCountryCodeDetail(String Name) {
        String code = "";
        if (countryDropDownDisplayName != null) {
            for (int i = 0; i < countryDropDownDisplayName.length; i++) {
                if (countryDropDownDisplayName[i].equalsIgnoreCase(Name)) {
                    code = countryCode[i];
                    Logger.log("Code  ====== " + code);
                    return code;
                }
            }

        }
        return code;
    }

    /**
     * Same lookup as getCountryDropDown: a code is mapped to the display name at the same index.
     */
    public String getCountryCodeName(String code) {
        String Name = "";

        if (countryCode != null) {
            for (int i = 0; i < countryCode.length; i++) {
                if (countryCode[i].equalsIgnoreCase(code)) {
                    Name = countryDropDownDisplayName[i];
                    Logger.log("Name from code====== " + Name);
                    return Name;
                }
            }
        }
        return Name;
    }

    public String[] getCountryCurrency() {
        return countryCurrency;
    }

    public String getCountryCurrencyDetail(String name) {

        if (countryDropDownDisplayName != null) {
            for (int i = 0; i < countryDropDownDisplayName.length; i++) {
                if (countryDropDownDisplayName[i].equalsIgnoreCase(name)) {
                    return countryCurrency[i];
                }
            }

        }
        return "";
    }

    public String getCountryDropDown(String maincode) {
        String code = "";
        if (countryCode != null) {
            for (int i = 0; i < countryCode.length; i++) {
                if (countryCode[i].equalsIgnoreCase(maincode)) {
                    code = countryDropDownDisplayName[i];
                    Logger.log("Code  ====== " + code);
                    return code;
                }
            }
        }
        return code;
    }

    public String[] getCountryDropDownDisplayName() {
        return countryDropDownDisplayName;
    }

    public String[] getCountryFullName() {
        return countryFullName;
    }

    /**
     * Returns "" for unknown keys, so callers never see null from this lookup.
     */
    public String getDisplayCounter(String key) {
        if (displayCounter.containsKey(key)) {
            return displayCounter.get(key);
        }
        return "";
    }

    /**
     * Maps a name to an id through the same index in the paired arrays; when a name appears twice,
     * the first position wins.
     */
    public String getExchangeId(String name) {
        if (exchangeNameList != null) {
            if (exchangeNameList.length > 0) {
                for (int i = 0; i < exchangeNameList.length; i++) {
                    if (exchangeNameList[i].equalsIgnoreCase(name)) {
                        return exchangeIdList[i];
                    }
                }
            }

        }
        return "";
    }

    /**
     * Passing "all" in any case returns "ALL", because putExchangesWithALL always puts that entry
     * first.
     */
    public String getExchangeIdWithALL(String exchangeName) {
        String exchangeId = "";
        if (exchangeNameListWithALL == null) {
            return exchangeId;
        }
        for (int i = 0; i < exchangeNameListWithALL.length; i++) {
            if (exchangeNameListWithALL[i].equalsIgnoreCase(exchangeName)) {
                exchangeId = exchangeIdListWithALL[i];
                break;
            }
        }
        return exchangeId;

    }

    public String[] getExchangeIds() {
        return exchangeIdList;
    }

    public String[] getExchangeIdsWithALL() {
        return exchangeIdListWithALL;
    }

    /**
     * Unlike the array lookups, this returns null for an unknown id, and Hashtable.get throws
     * NullPointerException for a null key.
     */
    public String getExchangeName(String key) {
        return exchangeList.get(key);
    }

    public String[] getExchangeNames() {
        return exchangeNameList;
    }

    public String[] getExchangeNamesWithALL() {
        return exchangeNameListWithALL;
    }

    /**
     * Maps a country code to the full name taken from field 0 of the same country record.
     */
    public String getMktInsightCountry(String maincode) {
        String fullname = "";
        if (countryCode != null) {
            for (int i = 0; i < countryCode.length; i++) {
                if (countryCode[i].equalsIgnoreCase(maincode)) {
                    fullname = countryFullName[i];
                    Logger.log("Name from code====== " + fullname);
                    return fullname;
                }
            }
        }
        return fullname;
    }

    /**
     * Matches the id with case-sensitive equals, then returns the entry of the fixed local array
     * at the matching position, so the result depends on the order of ids in the last putExchanges
     * string.
     */
    public String getMktInsightCountryCodeNew(String name) {
        String[] exchangeId = Exchange.getInstance(context).exchangeIds;
        // Country codes by position in the exchange id list
        final String[] countrycode = {"SG", "HK", "HK", "US", "US", "MY", "US", "TH"};
        if (exchangeIdList != null) {
            for (int i = 0; i < exchangeIdList.length; i++) {
                if (exchangeIdList[i].equals(name)) {
                    return countrycode[i];
                }
            }
        }
        return "";
    }

    public String[] getShortSellExchangeIds() {
        return shortSellExchangeIdList;
    }

    /**
     * Returns the second field of each short-sell record, parallel to getShortSellExchangeIds.
     */
    public String[] getShortSellExchangeNames() {
        return shortSellYesOrNo;
    }

    public String getShortSellOption(String exchangeId) {
        if (shortSellExchangeIdList != null) {
            for (int i = 0; i < shortSellExchangeIdList.length; i++) {
                if (shortSellExchangeIdList[i].equalsIgnoreCase(exchangeId)) {
                    return shortSellYesOrNo[i];
                }
            }
        }
        return "";
    }

    public String[] getcountrycodesforMkt() {
        return countryCode;
    }

    public void getdisclaimertext(String disclaimertext) {

    }

    /**
     * The static instance is cleared before persist runs, so persist passes null to
     * PersistenceHelper.save, and the next getInstance creates a new object.
     */
    public void kill() {
        this.instance = null;
        this.hasDirtyData = true;
        this.persist();
    }

    /**
     * Save Local cached data into local file
     */
    public void persist() {
        // Nothing is written when no put or kill has happened since the last successful save.
        if (this.hasDirtyData) {
            PersistenceHelper.save(context, "Exchange", instance);
            Logger.log("Persist==== Exchange saved!.");
            this.hasDirtyData = false;
        } else {
            Logger.log("Persist==== Exchange does not hold any dirty data...");
        }

    }

    public void putChartDelayOption(String aString) {
        // The character class matches a literal pipe, because a bare "|" would be read as regex
        // alternation. Each record needs an "_", or toSplit[1] throws
        // ArrayIndexOutOfBoundsException. Since the loop runs backward, a duplicate id's first
        // occurrence is put last and wins in the Hashtable.
        String[] temp = aString.split("[|]");
        chartDelayExchangeIdList = new String[temp.length];
        chartDelayOneOrZero = new String[temp.length];
        for (int i = temp.length - 1; i >= 0; i--) {
            String id = temp[i];
            String[] toSplit = id.split("_");
            chartDelayExchangeIdList[i] = toSplit[0];
            chartDelayOneOrZero[i] = toSplit[1];
            chartDelayOptionList.put(toSplit[0], toSplit[1]);
        }

        hasDirtyData = true;
    }

    /**
     * Input looks like "k1|v1;k2|v2". The pairs are added to the existing map, so keys from
     * earlier calls remain, and a key repeated within one string keeps its first value.
     */
    public void putDisplayCounters(String aString) {
        Logger.log("KET displayCountersGroup ====== " + aString.toString());
        String[] temp = aString.split(";");
        String[] toSplit;
        for (int i = temp.length - 1; i >= 0; i--) {
            String id = temp[i];

            toSplit = id.split("[|]");
            displayCounter.put(toSplit[0], toSplit[1]);
        }
        hasDirtyData = true;

    }

    /**
     * For "X_Ex|Y_Why" the result is ids [X, Y] and names [Ex, Why]; the same string is then
     * passed on so the WithALL lists stay in step, giving ids [ALL, X, Y].
     */
    public void putExchanges(String aString) {
        String[] temp = aString.split("[|]");
        exchangeIdList = new String[temp.length];
        exchangeNameList = new String[temp.length];

        for (int i = temp.length - 1; i >= 0; i--) {

            String id = temp[i];
            String[] toSplit = id.split("_");

            exchangeIdList[i] = toSplit[0];
            exchangeNameList[i] = toSplit[1];
            exchangeList.put(toSplit[0], toSplit[1]);
        }

        hasDirtyData = true;
        putExchangesWithALL(aString);
    }

    public void putExchangesWithALL(String aString) {
        // Prepend an extra "ALL" entry (id and name) for the dropdown
        aString = "ALL_ALL|".concat(aString);
        Logger.log("Concatenated exchanges ======== " + aString);
        String[] temp = aString.split("[|]");
        exchangeIdListWithALL = new String[temp.length];
        exchangeNameListWithALL = new String[temp.length];

        for (int i = temp.length - 1; i >= 0; i--) {

            String id = temp[i];
            String[] toSplit = id.split("_");

            exchangeIdListWithALL[i] = toSplit[0];
            exchangeNameListWithALL[i] = toSplit[1];
            exchangeListWithALL.put(toSplit[0], toSplit[1]);
        }

        hasDirtyData = true;
    }

    /**
     * Each record must have at least four "_"-separated fields, in the order full name, code,
     * currency, display name; a shorter record throws ArrayIndexOutOfBoundsException partway
     * through filling the arrays.
     */
    public void putMktInsightCountry(String aString) {
        String[] temp = aString.split("[|]");
        countryFullName = new String[temp.length];
        countryCode = new String[temp.length];
        countryCurrency = new String[temp.length];
        countryDropDownDisplayName = new String[temp.length];
        for (int i = temp.length - 1; i >= 0; i--) {

            String id = temp[i];
            String[] toSplit = id.split("_");

            countryFullName[i] = toSplit[0];
            countryCode[i] = toSplit[1];
            countryCurrency[i] = toSplit[2];
            countryDropDownDisplayName[i] = toSplit[3];
        }
        hasDirtyData = true;
    }

    /**
     * Returns the current exchangeIdList, the same array that getExchangeIds returns.
     */
    public String[] putMktInsightCountryCodeNew() {
        return exchangeIdList;
    }

    /**
     * Returns the current countryCode array, the same one that getCountryCode returns.
     */
    public String[] putMktInsightCountryNew() {
        return countryCode;
    }

    /**
     * Uses the same "id_value|id_value" format and backward loop as putChartDelayOption, filling
     * both the parallel arrays and shortSellOptionList.
     */
    public void putShortSellOption(String aString) {
        String[] temp = aString.split("[|]");
        shortSellExchangeIdList = new String[temp.length];
        shortSellYesOrNo = new String[temp.length];
        for (int i = temp.length - 1; i >= 0; i--) {
            String id = temp[i];
            String[] toSplit = id.split("_");
            shortSellExchangeIdList[i] = toSplit[0];
            shortSellYesOrNo[i] = toSplit[1];
            shortSellOptionList.put(toSplit[0], toSplit[1]);
        }

        hasDirtyData = true;
    }
}
