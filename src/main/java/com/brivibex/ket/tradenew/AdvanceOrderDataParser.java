/*
 * Parses delimited advance-order configuration strings into nested maps and keeps them in one
 * process-wide instance that is saved and restored under "AdvanceOrderParsedData". getInstance
 * returns that instance and loads a saved copy on first use. parseAdvanceOrderData and
 * parseAmendFlag fill the maps and mark the instance dirty, and persist writes it only while
 * dirty. The getters read the maps by exchange key, product key and field name, with
 * ORDER_TYPE_DATA, VALIDITY_DATA or CONTINGENT_ORDER_DATA choosing the field. kill drops the
 * static instance so the next getInstance builds or reloads one.
 */
package com.brivibex.ket.tradenew;

import android.content.Context;

import com.brivibex.app.PersistenceHelper;
import com.brivibex.parser.util.StringUtils;

import log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AdvanceOrderDataParser implements Serializable {
    /**
     * The key passed to parseAdvanceOrderData maps to product key, then field name (orderType,
     * validity, contingent, AdvFlag), then values. advanceOrderBasicDataMasterHash has the same
     * shape.
     */
    private HashMap<String, LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>> advanceOrderDataMasterHash;
    private String DELIMITER_EXCHANGE_SPLIT;
    private String DELIMITER_EXCHANGE_SPLIT_AMEND;
    private String DELIMITER_EXCHANGE_VALUE_SPLIT;
    private String DELIMITER_KEY_VALUE_SPLIT;
    private String DELIMITER_TILDE_SPLIT;
    private String DELIMITER_TYPE_SPLIT;
    /**
     * Maps exchange id to amend flag name to value string. It is filled lazily from the first raw
     * string given to getAmendFlagHashForExchange.
     */
    private HashMap<String, HashMap<String, String>> amendFlagMasterHash;
    /**
     * Set on every getInstance call; persist saves with whichever context was passed last.
     */
    private static Context appContext;
    public static int CONTINGENT_ORDER_DATA = 2;
    /**
     * Set by both parse methods and by kill, and cleared by persist after a save.
     */
    private boolean hasDirtyData;
    private static AdvanceOrderDataParser instance;
    private HashMap<String, LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>> advanceOrderBasicDataMasterHash;

    public static int ORDER_TYPE_DATA = 0;
    public static int VALIDITY_DATA = 1;

    private AdvanceOrderDataParser(){
        this.DELIMITER_EXCHANGE_SPLIT = ";";
        this.DELIMITER_EXCHANGE_VALUE_SPLIT = ":";
        this.DELIMITER_TYPE_SPLIT = "@";
        this.DELIMITER_KEY_VALUE_SPLIT = "_";
        this.DELIMITER_TILDE_SPLIT = "~";
        this.advanceOrderDataMasterHash = new HashMap();
        this.advanceOrderBasicDataMasterHash = new HashMap();
        // The pipe is escaped because String.split takes a regex, where a bare "|" matches the
        // empty string and splits between every character.
        this.DELIMITER_EXCHANGE_SPLIT_AMEND = "\\|";
        this.amendFlagMasterHash = new HashMap();
        this.hasDirtyData = false;
    }

    private HashMap<String, String> defaultAmendFlags(){
        HashMap<String,String> noAmendFlags = new HashMap<String, String>();
        noAmendFlags.put("amendQU", "false");
        // Fallback for exchanges without parsed flags, where only decreasing quantity is allowed.
        // A new map is built on each call, so callers may change it.
        noAmendFlags.put("amendQD", "true");
        noAmendFlags.put("amendPU", "false");
        noAmendFlags.put("amendPD", "false");
        return  noAmendFlags;
    }

    private boolean hasAdvanceOrderData(String exchangeId, String prdType){
        return (this.advanceOrderDataMasterHash.containsKey(exchangeId)) && (((LinkedHashMap)this.advanceOrderDataMasterHash.get(exchangeId)).containsKey(prdType));
    }

    private boolean hasBasicAdvanceOrderData(String exchangeId, String prdType){
        return (this.advanceOrderBasicDataMasterHash.containsKey(exchangeId)) && (((LinkedHashMap)this.advanceOrderBasicDataMasterHash.get(exchangeId)).containsKey(prdType));
    }

    /**
     * Each entry such as "LMT+DAY$GTC" becomes order type LMT with values [DAY, GTC]. Entries
     * without "+" are skipped, and a repeated order type keeps its last values. ORDER_TYPE_DATA
     * returns order types in first-seen order, and VALIDITY_DATA returns the values of
     * selectedOrderType, which must be one of them.
     */
    private ArrayList<String> extractValues(int pType,ArrayList<String> pDataArray,String selectedOrderType){
        LinkedHashMap<String,List<String>> trueAdvDataHash = new LinkedHashMap();

        for(String ordDetails : pDataArray){
            if(ordDetails.contains("+")){
                String[] ordTypeAndVals = StringUtils.split(ordDetails,'+');
                List<String> correspondingValues = new ArrayList();

                if (ordTypeAndVals[1].contains("$")){
                    correspondingValues = Arrays.asList(StringUtils.split(ordTypeAndVals[1], '$'));
                }else{
                    correspondingValues.add(ordTypeAndVals[1]);
                }
                trueAdvDataHash.put(ordTypeAndVals[0], correspondingValues);
            }
        }

        if(ORDER_TYPE_DATA == pType){
            return new ArrayList(trueAdvDataHash.keySet());
        }else if(VALIDITY_DATA == pType){
            // The values are copied into a new list so the caller can add to it without touching
            // the parsed data.
            return new ArrayList(trueAdvDataHash.get(selectedOrderType));
        }

        return new ArrayList();
    }

    public static AdvanceOrderDataParser getInstance(Context context){
        appContext = context;
        // Only the first call builds the instance. A saved copy, if the load returns one, replaces
        // the empty one.
        if (instance == null) {
            instance = new AdvanceOrderDataParser();
            AdvanceOrderDataParser savedParser = (AdvanceOrderDataParser)PersistenceHelper.load(context, "AdvanceOrderParsedData");
            if (savedParser != null) {
                instance = savedParser;
            }
        }

        return instance;
    }

    public HashMap<String,String> getAmendFlagHashForExchange(String pRawAmendFlags,String pExchangeID){
        if((this.amendFlagMasterHash == null) || (this.amendFlagMasterHash.isEmpty())){
            // Parsing happens only while no flags are held, so later calls ignore pRawAmendFlags
            // for as long as this instance lives.
            parseAmendFlag(pRawAmendFlags);
        }

        if(this.amendFlagMasterHash.containsKey(pExchangeID)){
            return this.amendFlagMasterHash.get(pExchangeID);
        }else{
            return defaultAmendFlags();
        }
    }

    /**
     * Returns the stored list itself, not a copy, so changes by the caller alter the parsed data.
     * The result is null when the product has no such field, and a missing exchange or product
     * gives a new empty list.
     */
    public ArrayList<String> getBasicDataArray(int pType,String exchangeId,String prdType){
         if (this.hasBasicAdvanceOrderData(exchangeId, prdType)){
             if(ORDER_TYPE_DATA == pType){
                return this.advanceOrderBasicDataMasterHash.get(exchangeId).get(prdType).get("orderType");
             }
             else if(VALIDITY_DATA == pType){
                return this.advanceOrderBasicDataMasterHash.get(exchangeId).get(prdType).get("validity");
             }
         }

         return new ArrayList();
    }

    /**
     * Same lookup as getBasicDataArray but on the main hash, and CONTINGENT_ORDER_DATA is also
     * supported.
     */
    public ArrayList<String> getDataArray(int pType,String exchangeId,String prdType){

        if (this.hasAdvanceOrderData(exchangeId, prdType)){
            if(ORDER_TYPE_DATA == pType){
                return this.advanceOrderDataMasterHash.get(exchangeId).get(prdType).get("orderType");
            }else if(VALIDITY_DATA == pType){
                return this.advanceOrderDataMasterHash.get(exchangeId).get(prdType).get("validity");
            }else if(CONTINGENT_ORDER_DATA == pType){
                return  this.advanceOrderDataMasterHash.get(exchangeId).get(prdType).get("contingent");
            }
        }

        return  new ArrayList();
    }

    public ArrayList<String> getNewAdvanceOrderData(int pType,String pExchangeId,String pIsinCode,String pSelectedOrdType){
        if ((!this.hasAdvanceOrderData(pExchangeId, pIsinCode))){
            return  new ArrayList();
        }

        if((ORDER_TYPE_DATA == pType) || (VALIDITY_DATA == pType)){
            // Both order types and validities come from the orderType field here, through
            // extractValues, rather than from the validity field that getDataArray reads.
            return this.extractValues(pType,this.advanceOrderDataMasterHash.get(pExchangeId).get(pIsinCode).get("orderType"),pSelectedOrdType);
        }else if(CONTINGENT_ORDER_DATA == pType){
            return  this.advanceOrderDataMasterHash.get(pExchangeId).get(pIsinCode).get("contingent");
        }

        return  new ArrayList();

    }

    public boolean isAdvanceOrderEnabledExchange(String exchangeId, String prdType){
        if (hasAdvanceOrderData(exchangeId, prdType)){
            // ArrayList.contains compares whole elements, so the AdvFlag list must hold exactly
            // "Y". The product is expected to have an AdvFlag field.
            return (this.advanceOrderDataMasterHash.get(exchangeId).get(prdType).get("AdvFlag").contains("Y"));
        }

        return false;
    }

    public void kill(){
          // The static reference is cleared first, so persist then passes a null instance to
          // PersistenceHelper.save.
          instance = null;
          this.hasDirtyData = Boolean.TRUE;
          persist();
    }

    public void parseAdvanceOrderData(String pExchIdAndIdentifier,String rawAdvOrdData,boolean pTargetBasicHash){
         boolean isBasicHashUsed = pTargetBasicHash;
         LinkedHashMap<String,LinkedHashMap<String,ArrayList<String>>> eachExchData = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>();
         // rawAdvOrdData is split by ";" into segments and each segment by ":" into alternating
         // product keys and data. The data holds "@"-separated "field_value" entries, and a value
         // may be "~"-separated. For example "P1:orderType_LMT~MKT@AdvFlag_Y" yields {P1:
         // {orderType: [LMT, MKT], AdvFlag: [Y]}}.
         String[] ordDataPerExchs = rawAdvOrdData.split(this.DELIMITER_EXCHANGE_SPLIT);
         for(int i  = 0 ; i < ordDataPerExchs.length ; i ++){
             String[] listOfDataParameters = ordDataPerExchs[i].split(this.DELIMITER_EXCHANGE_VALUE_SPLIT);
             LinkedHashMap<String,ArrayList<String>> ordDataPairs = new LinkedHashMap();
             String sgxKey = "";
             for(int j = 0 ;j < listOfDataParameters.length;j++){
                 // Even pieces are product keys and start a new field map; odd pieces fill it.
                 if((j == 0) || (j % 2 == 0)){
                     sgxKey = listOfDataParameters[j];
                     ordDataPairs = new LinkedHashMap();
                 }else{
                     String[] iterationData = listOfDataParameters[j].split(DELIMITER_TYPE_SPLIT);
                     for(int k = 0 ; k < iterationData.length;k++){
                         ArrayList<String> thirdLevelData = new ArrayList();
                         // Each entry must contain "_". Only the text between the first and second
                         // "_" is kept as the value.
                         String[] thirdLevelArray = iterationData[k].split(DELIMITER_KEY_VALUE_SPLIT);
                         String thirdLevelKey = thirdLevelArray[0];
                         if(thirdLevelArray[1].contains(this.DELIMITER_TILDE_SPLIT)){
                             thirdLevelData.addAll(Arrays.asList(thirdLevelArray[1].split(this.DELIMITER_TILDE_SPLIT)));
                         }else{
                             thirdLevelData.add(thirdLevelArray[1]);
                         }
                         ordDataPairs.put(thirdLevelKey, thirdLevelData);
                     }
                 }

                 // This runs for every piece, so a key with no data piece after it keeps an empty
                 // map. A repeated key replaces the earlier one.
                 eachExchData.put(sgxKey, ordDataPairs);
             }
         }

         if(isBasicHashUsed == false){
             // The whole result replaces any earlier data for pExchIdAndIdentifier, in the hash
             // chosen by pTargetBasicHash.
             this.advanceOrderDataMasterHash.put(pExchIdAndIdentifier, eachExchData);
         }else {
             this.advanceOrderBasicDataMasterHash.put(pExchIdAndIdentifier, eachExchData);
         }

         this.hasDirtyData = Boolean.TRUE;
    }

    public void parseAmendFlag(String pRawAmendFlags){
           String[] amendDataPerExchange = pRawAmendFlags.split(this.DELIMITER_EXCHANGE_SPLIT_AMEND);
           for(int i = 0 ; i < amendDataPerExchange.length;i++){
               HashMap<String,String> dataPerExchMap = new HashMap();
               // Each "|" segment reads "EXCH:name_value~name_value", where the first ":" piece is
               // the exchange id. For example "E1:amendQU_true~amendPD_false" stores E1 with
               // {amendQU=true, amendPD=false}.
               String[] exchangeIdAndExchangeData = amendDataPerExchange[i].split(this.DELIMITER_EXCHANGE_VALUE_SPLIT);
               String exchangeId = "";

               for(int j = 0 ; j < exchangeIdAndExchangeData.length;j++){
                   if(j == 0){
                       exchangeId = exchangeIdAndExchangeData[j];
                   }else{
                       String[] individualNvPairs = exchangeIdAndExchangeData[j].split(this.DELIMITER_TILDE_SPLIT);
                       for(int k = 0 ; k < individualNvPairs.length;k++){
                          String[] nvPair = individualNvPairs[k].split(this.DELIMITER_KEY_VALUE_SPLIT);
                           dataPerExchMap.put(nvPair[0],nvPair[1]);
                       }
                   }
               }

               // A later segment for the same exchange replaces its map rather than merging with
               // it.
               this.amendFlagMasterHash.put(exchangeId, dataPerExchMap);
           }

           this.hasDirtyData = Boolean.TRUE;
    }

    public void persist(){
         if(this.hasDirtyData){
            // Saves the static instance, not this, and only when something changed since the last
            // save.
            PersistenceHelper.save(appContext,"AdvanceOrderParsedData",instance);
            Logger.log("Persist==== AdvanceOrderParsedData saved!.");
            this.hasDirtyData = Boolean.FALSE;
         }else{
             Logger.log("Persist==== AdvanceOrderParsedData does not hold any dirty data...");
         }
    }

}
