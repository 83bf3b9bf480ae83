/*
 * Builds and sends the order-related server requests: validated and final orders, trigger orders,
 * amend and withdraw checks, amends, cancels, balance and limit lookups, order lists and a
 * disclaimer acceptance. Each public method reads its values from a map or its arguments. It
 * appends positional segments with add(), sets metadata such as REQUEST_FOR with put(), tags the
 * request through addMigrationFlag, and hands it to the inherited send. Every method writes into
 * the single serviceParams object, and none of them clears it before adding segments.
 */
package app.requests;

import android.content.Context;
import android.os.Handler;

import com.brivibex.data.Accounts;
import com.brivibex.ket.account.AccountDetails;

import app.request.RequestParams;
import app.ui.AppFlags;
import app.ui.BaseRequestHandler;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Holds no state of its own beyond the serviceParams alias. It relies on the base class for
 * params, context and send.
 */
public class OrderRequestSender extends BaseRequestHandler {
    // The request built here is the base's params object.
    private final RequestParams serviceParams = params;

    public OrderRequestSender(Handler responseHandler, Context context) {
        super(responseHandler, context);
    }

    /**
     * Sends the validation step of a plain order, marked with VALIDATE=1 and REQUEST_FOR
     * CONFIRM_ORDER. ORDER_TYPE and EXPIRY are fixed to LIMIT and DAY whatever the map holds. The
     * map must contain action and forced, because both are dereferenced without a null check.
     */
    public void placeOrder(Hashtable orderData) {

        String symbol = (String) orderData.get("symbol");
        String quantity = (String) orderData.get("quantity");
        String password = (String) orderData.get("password");
        String price = (String)orderData.get("price");
        String currency = (String)orderData.get("settlement_currency");
        String forced = (String)orderData.get("forced");
        String action  = (String)orderData.get("action");
        String payment_mode = (String)orderData.get("payment_mode");
        String exchangeId = (String)orderData.get("exchangeId");

        // Account id and margin come from the currently selected account at call time, not from
        // orderData.
        String account_id = Accounts.getInstance(context).getCurrentAccountId();
        AccountDetails adetails = AccountDetails.getInstance(context);
        String cap = adetails.getMargin(account_id);


        String is_short_sell = (String)orderData.get("is_short_sell");
        String forcedStr = "0";

        // "Short Sell" in any case becomes SELLSHORT. Every action is upper-cased later, so "buy"
        // is sent as ACTION=BUY.
        if(action.equalsIgnoreCase("Short Sell"))
            action = "SELLSHORT";

        // Only the exact, case-sensitive "Yes" gives FORCED=1. "yes" or any other text gives 0.
        if(forced.equals("Yes"))
            forcedStr = "1";
        else
            forcedStr = "0";

        serviceParams.setTimeout(540);
        // EQUITY and ADD lead as bare segments, followed by KEY=value pairs. Values are
        // concatenated as they are, so a null map entry is sent as the text "null".
        serviceParams.add("EQUITY")
                .add("ADD")
                .add("SYMBOL="+symbol)
                .add("QUANTITY="+quantity)
                .add("ACTION="+action.toUpperCase())
                .add("ORDER_TYPE="+"LIMIT")
                .add("PAYMENT_MODE="+payment_mode)
                .add("CURRENCY="+currency)
                .add("EXPIRY="+"DAY")
                .add("EXCHANGE="+exchangeId)
                .add("PASSWORD="+password)
                .add("LIMIT_PRICE="+price)
                .add("ACCOUNT_ID="+account_id)
                .add("FORCED"+"="+forcedStr)
                .add("VALIDATE"+"="+"1")
                .add("MARGIN"+"="+cap);

        serviceParams.put("REQUEST_FOR", "CONFIRM_ORDER");
        // User type "1" adds USER_TYPE=GUEST_USER to the metadata. Any other type leaves USER_TYPE
        // unset.
        if(AccountDetails.getInstance(context).getUserType().equals("1"))
            serviceParams.put("USER_TYPE","GUEST_USER");

        super.send(addMigrationFlag(serviceParams));

    }



    /**
     * Validation request for an order whose type, validity and payment mode come from the map,
     * plus an optional trigger block chosen by TRIGGER_TYPE. Unlike placeOrder, ACTION is sent as
     * given, with no Short Sell mapping or upper-casing. PAYMENT_MODE is upper-cased, LAST_PRICE
     * is added, and CAP_VALUE travels as CAP metadata.
     */
    public void placeTriggerOrder(Hashtable orderData, String lastPrice) {

        // askVal and bidVal start at "0" but take whatever the map reads below return, null
        // included.
        String forced, password, exchangeId, payment_mode, action, quantity, symbol, currency, orderType, price, validity, askVal = "0", bidVal = "0";

        String CAP_VALUE ="";
        symbol = (String) orderData.get("symbol");
        quantity = (String) orderData.get("quantity");
        action = (String) orderData.get("action");
        orderType = (String) orderData.get("ORDER_TYPE");
        payment_mode = (String) orderData.get("payment_mode");
        currency = (String) orderData.get("settlement_currency");
        validity = (String) orderData.get("EXPIRY");
        exchangeId = (String) orderData.get("exchangeId");
        password = (String) orderData.get("password");
        price = (String) orderData.get("price");

        String account_id = Accounts.getInstance(context).getCurrentAccountId();

        forced = (String) orderData.get("forced");
        AccountDetails adetails = AccountDetails.getInstance(context);
        String cap = adetails.getMargin(account_id);
        String triggerType ="";
        triggerType = (String)orderData.get("TRIGGER_TYPE");
        bidVal = (String)orderData.get("BID_VAL");
        askVal = (String)orderData.get("ASK_VAL");

        CAP_VALUE = (String)orderData.get("CAP_VALUE");

        String forcedStr = "0";

        // Here forced is null-checked and compared ignoring case. So "yes", "YES" or "Yes" give 1,
        // and a missing value gives 0.
        if(forced != null && forced.equalsIgnoreCase("Yes"))
            forcedStr = "1";
        else
            forcedStr = "0";



        serviceParams.setTimeout(540);

        serviceParams.add("EQUITY")
                .add("ADD")
                .add("SYMBOL"+"="+symbol)
                .add("QUANTITY"+"="+quantity)
                .add("ACTION"+"="+action)
                .add("ORDER_TYPE"+"="+orderType)
                .add("PAYMENT_MODE"+"="+payment_mode.toUpperCase())
                .add("CURRENCY"+"="+currency)
                .add("VALIDITY"+"="+validity)
                .add("EXCHANGE"+"="+exchangeId)
                .add("LAST_PRICE"+"="+lastPrice)
                .add("PASSWORD="+password)
                .add("LIMIT_PRICE="+price)
                .add("ACCOUNT_ID="+account_id)
                .add("FORCED"+"="+forcedStr)
                .add("VALIDATE"+"="+"1")
                .add("MARGIN"+"="+cap);

        // Only validity "GTD" adds a GTD segment, taken from GTD_DATE_REQUEST. Other validities
        // send no date.
        if ("GTD".equals(validity))
        {
            String gtd = (String)orderData.get("GTD_DATE_REQUEST");
            serviceParams.add("GTD="+gtd);
        }

            // The three trigger checks are independent ifs, but one string can equal at most one
            // of BP, BSTP and BSS. So at most one block is added, and an unknown or null type adds
            // none.
            if ("BP".equals(triggerType))
            {
                // Each value is sent under the key it was read from.
                String triggerPriceType = (String)orderData.get("TRIGGER_PRICE_TYPE");
                String triggerCondition = (String)orderData.get("TRIGGER_CONDITION");
                String triggerPrice = (String)orderData.get("TRIGGER_PRICE");
                String monitorStock = (String)orderData.get("MONITOR_STOCK");
                String monitorExchange = (String)orderData.get("MONITOR_EXC");


                serviceParams.add("TRIGGER_TYPE="+triggerType)
                        .add("TRIGGER_PRICE_TYPE="+triggerPriceType)
                        .add("TRIGGER_CONDITION="+triggerCondition)
                        .add("TRIGGER_PRICE="+triggerPrice)
                        .add("MONITOR_STOCK="+monitorStock)
                        .add("MONITOR_EXC="+monitorExchange);
            }
            if ("BSTP".equals(triggerType))
            {
                String stopPrice = (String)orderData.get("STOP_PRICE");
                String stopPriceCondition = (String)orderData.get("STOP_PRICE_CONDITION");
                String triggerPrice = (String)orderData.get("TRIGGER_PRICE");
                // BSTP sends the stop price condition under the TRIGGER_PRICE_TYPE key. It also
                // sends the BID_VAL and ASK_VAL values read earlier as BID_PRICE and ASK_PRICE.
                serviceParams.add("TRIGGER_TYPE="+triggerType).add("STOP_PRICE="+stopPrice).add("TRIGGER_PRICE="+triggerPrice).add("TRIGGER_PRICE_TYPE="+stopPriceCondition).add("BID_PRICE="+bidVal).add("ASK_PRICE="+askVal);
            }
            if ("BSS".equals(triggerType))
            {
                String session = (String)orderData.get("SESSION");
                serviceParams.add("TRIGGER_TYPE="+triggerType).add("SESSION="+session);
            }

        // CAP carries the map's CAP_VALUE, possibly null. This is separate from the MARGIN
        // segment, which comes from the account details.
        serviceParams.put("REQUEST_FOR", "CONFIRM_ORDER");
        serviceParams.put("CAP", CAP_VALUE);
        if(AccountDetails.getInstance(context).getUserType().equals("1"))
            serviceParams.put("USER_TYPE","GUEST_USER");

        super.send(addMigrationFlag(serviceParams));


    }


    /**
     * wks goes in unchanged as the first segment. txt becomes the stock value and exc the
     * exchange.
     */
    public void requestCustodyBalance(String wks, String txt, String exc){
        serviceParams.setTimeout(454);
        serviceParams.add(wks);
        serviceParams.add("type=CustodyBalance");
        serviceParams.add("exchange="+exc);
        serviceParams.add("stock="+txt);
        serviceParams.put("REQUEST_FOR", "CUSTODY_BALANCE");
        super.send(addMigrationFlag(serviceParams));
    }

    /**
     * Builds exactly the same segments as requestCustodyBalance, including type=CustodyBalance.
     * Only REQUEST_FOR differs (STOCK_BALANCE).
     */
    public void requestStockBalance(String wks, String txt, String exc)
    {
        serviceParams.setTimeout(454);
        serviceParams.add(wks);
        serviceParams.add("type=CustodyBalance");
        serviceParams.add("exchange="+exc);
        serviceParams.add("stock="+txt);
        serviceParams.put("REQUEST_FOR", "STOCK_BALANCE");
        super.send(addMigrationFlag(serviceParams));
    }



    /**
     * Final submission of a day limit order, built like placeOrder plus LAST_PRICE. It sends
     * REQUEST_FOR NEW_ORDER, adds no VALIDATE or MARGIN segment, and sets no USER_TYPE. Whether
     * the E2E block is added depends only on e2EPwd; the trade password flag is not consulted.
     */
    public void placeNewOrder(HashMap orderData, String lastPrice, String e2EPwd,String e2ECutoff, String e2ESid, String pdata )
    {
        String forced, password, exchangeId, payment_mode, action, quantity, symbol, currency, price;

        symbol = (String) orderData.get("symbol");
        quantity = (String) orderData.get("quantity");
        password = (String) orderData.get("password");
        price = (String) orderData.get("price");
        currency = (String) orderData.get("settlement_currency");
        forced = (String) orderData.get("forced");
        action = (String) orderData.get("action");
        payment_mode = (String) orderData.get("payment_mode");
        exchangeId = (String) orderData.get("exchangeId");

        String account_id = Accounts.getInstance(context).getCurrentAccountId();
        AccountDetails adetails = AccountDetails.getInstance(context);
        String cap = adetails.getMargin(account_id);

        String is_short_sell = (String) orderData.get("is_short_sell");

        // Same Short Sell mapping as placeOrder. action and forced must be present in the map.
        if(action.equalsIgnoreCase("Short Sell"))
            action = "SELLSHORT";

        String forcedStr = "0";

        if(forced.equals("Yes"))
            forcedStr = "1";
        else
            forcedStr = "0";

        serviceParams.setTimeout(540);
        serviceParams.add("EQUITY")
                .add("ADD")
                .add("SYMBOL="+symbol)
                .add("QUANTITY="+quantity)
                .add("ACTION="+action.toUpperCase())
                .add("ORDER_TYPE="+"LIMIT")
                .add("PAYMENT_MODE="+payment_mode)
                .add("CURRENCY="+currency)
                .add("EXPIRY="+"DAY")
                .add("EXCHANGE="+exchangeId)
                .add("LAST_PRICE="+lastPrice)
                .add("PASSWORD="+password)
                .add("LIMIT_PRICE="+price)
                .add("ACCOUNT_ID="+account_id)
                .add("FORCED"+"="+forcedStr);
        // End-to-end encrypted password fields, only when a password was supplied
        if (e2EPwd != null && !e2EPwd.equalsIgnoreCase("")) {
            serviceParams.add("E2ECUTOFF=" + e2ECutoff).add("E2EPWD=" + e2EPwd).add("E2ESID=" + e2ESid).add("E2E=Y").add("pdata=" + pdata);
        }

        serviceParams.put("REQUEST_FOR", "NEW_ORDER");
        super.send(addMigrationFlag(serviceParams));
    }


    /**
     * Final NEW_ORDER submission carrying the same order, GTD and trigger segments as
     * placeTriggerOrder, plus FLAG=flag. It adds no VALIDATE or MARGIN segment. The E2E block, now
     * including TOKENID, is governed by the account's trade password flag.
     */
    public void placeNewOrderWithToken(HashMap orderData, String lastPrice, String e2EPwd,String e2ECutoff, String e2ESid, String flag, String pdata, String token  )
    {
        String forced, password, exchangeId, payment_mode, action, quantity, symbol, currency, orderType, price, validity, askVal = "0", bidVal = "0";

        String CAP_VALUE ="";

        symbol = (String) orderData.get("symbol");
        quantity = (String) orderData.get("quantity");
        action = (String) orderData.get("action");
        orderType = (String) orderData.get("ORDER_TYPE");
        payment_mode = (String) orderData.get("payment_mode");
        currency = (String) orderData.get("settlement_currency");
        validity = (String) orderData.get("EXPIRY");
        exchangeId = (String) orderData.get("exchangeId");
        password = (String) orderData.get("password");
        price = (String) orderData.get("price");

        String account_id = Accounts.getInstance(context).getCurrentAccountId();

        forced = (String) orderData.get("forced");
        String triggerType ="";
        triggerType = (String)orderData.get("TRIGGER_TYPE");
        bidVal = (String)orderData.get("BID_VAL");
        askVal = (String)orderData.get("ASK_VAL");

        CAP_VALUE = (String)orderData.get("CAP_VALUE");

        AccountDetails adetails = AccountDetails.getInstance(context);
        // The flag is read once here and decides the E2E branch below.
        String tPFlag = adetails.getTradePasswordFlag();

        String forcedStr = "0";

        // Compared ignoring case but not null-checked, so the map must contain forced.
        if(forced.equalsIgnoreCase("Yes"))
            forcedStr = "1";
        else
            forcedStr = "0";



        serviceParams.setTimeout(540);

        serviceParams.add("EQUITY")
                .add("ADD")
                .add("SYMBOL"+"="+symbol)
                .add("QUANTITY"+"="+quantity)
                .add("ACTION"+"="+action)
                .add("ORDER_TYPE"+"="+orderType)
                .add("PAYMENT_MODE"+"="+payment_mode.toUpperCase())
                .add("CURRENCY"+"="+currency)
                .add("VALIDITY"+"="+validity)
                .add("EXCHANGE"+"="+exchangeId)
                .add("LAST_PRICE"+"="+lastPrice)
                .add("PASSWORD="+password)
                .add("LIMIT_PRICE="+price)
                .add("ACCOUNT_ID="+account_id)
                .add("FORCED"+"="+forcedStr)
                .add("FLAG="+flag);

        if ("GTD".equals(validity))
        {
            String gtd = (String)orderData.get("GTD_DATE_REQUEST");
            serviceParams.add("GTD="+gtd);
        }

        if ("BP".equals(triggerType))
        {
            String triggerPriceType = (String)orderData.get("TRIGGER_PRICE_TYPE");
            String triggerCondition = (String)orderData.get("TRIGGER_CONDITION");
            String triggerPrice = (String)orderData.get("TRIGGER_PRICE");
            String monitorStock = (String)orderData.get("MONITOR_STOCK");
            String monitorExchange = (String)orderData.get("MONITOR_EXC");


            serviceParams.add("TRIGGER_TYPE="+triggerType)
                    .add("TRIGGER_PRICE_TYPE="+triggerPriceType)
                    .add("TRIGGER_CONDITION="+triggerCondition)
                    .add("TRIGGER_PRICE="+triggerPrice)
                    .add("MONITOR_STOCK="+monitorStock)
                    .add("MONITOR_EXC="+monitorExchange);
        }
        if ("BSTP".equals(triggerType))
        {
            String stopPrice = (String)orderData.get("STOP_PRICE");
            String stopPriceCondition = (String)orderData.get("STOP_PRICE_CONDITION");
            String triggerPrice = (String)orderData.get("TRIGGER_PRICE");
            serviceParams.add("TRIGGER_TYPE="+triggerType).add("STOP_PRICE="+stopPrice).add("TRIGGER_PRICE="+triggerPrice).add("TRIGGER_PRICE_TYPE="+stopPriceCondition).add("BID_PRICE="+bidVal).add("ASK_PRICE="+askVal);
        }
        if ("BSS".equals(triggerType))
        {
            String session = (String)orderData.get("SESSION");
            serviceParams.add("TRIGGER_TYPE="+triggerType).add("SESSION="+session);
        }

        // End-to-end encrypted fields depend on the account's trade password flag
        if ( tPFlag != null && tPFlag.equalsIgnoreCase("Y")) {
            // Under flag Y the block needs a non-empty password. For example, e2EPwd "" or null
            // adds nothing, and the order goes out without E2E fields or TOKENID.
            if (e2EPwd != null && !e2EPwd.equalsIgnoreCase("")) {
                serviceParams.add("E2ECUTOFF=" + e2ECutoff).add("E2EPWD=" + e2EPwd).add("E2ESID=" + e2ESid).add("E2E=Y").add("pdata=" + pdata).add("TOKENID="+token);
            }
        }else if (tPFlag != null && tPFlag.equalsIgnoreCase("N")){
            // Under flag N the block is added unconditionally, so a null e2EPwd is sent as
            // E2EPWD=null. A null flag or any other value skips both branches.
            serviceParams.add("E2ECUTOFF=" + e2ECutoff).add("E2EPWD=" + e2EPwd).add("E2ESID=" + e2ESid).add("E2E=Y").add("pdata=" + pdata).add("TOKENID="+token);
        }

        serviceParams.put("REQUEST_FOR", "NEW_ORDER");
        // CAP again comes from the map's CAP_VALUE. Unlike the validation requests, no USER_TYPE
        // is set.
        serviceParams.put("CAP", CAP_VALUE);
        super.send(addMigrationFlag(serviceParams));


    }

    /**
     * checked is sent unchanged as the ACCEPT value, alongside the fixed TYPE and VALUE segments.
     */
    public void indicateDisclaimer(String checked) {

        serviceParams.setTimeout(590);
        serviceParams.add("TYPE=INDICATE_DISCLAIMER");
        serviceParams.add("VALUE=REACH");
        serviceParams.add("ACCEPT="+checked);
        serviceParams.put("REQUEST_FOR", "INDICATE_DISCLAIMER");

        super.send(addMigrationFlag(serviceParams));

    }

    // Tags the request with the migration flag
    public RequestParams addMigrationFlag(RequestParams serviceParams)
    {
        // Writes into the object passed in and returns that same object, so callers can wrap it
        // inside send(...). AppFlags.flag is read on every call.
        serviceParams.put("IS_MIGRATED",AppFlags.flag.getValue());
        return  serviceParams;
    }
    public void requestViewLimits(String user, boolean viewActionFlag) {
        // viewLimits and this.serviceParams are the same object, so segments and metadata set
        // under either name end up in one request. The account id is the bare first segment, and
        // user becomes the IsPrefunded value.
        String accountId = Accounts.getInstance(context).getCurrentAccountId();
        RequestParams viewLimits = this.serviceParams;
        viewLimits.setTimeout(454);
        viewLimits.add(accountId);
        viewLimits.add("IsPrefunded=" + user);
        viewLimits.put("REQUEST_FOR", "VIEW_LIMITS");
        // true maps to "YES", false to "NO".
        this.serviceParams.put("REQUEST_CLICKED_VIEWBUTTON", viewActionFlag ? "YES" : "NO");
        if (AccountDetails.getInstance(this.context).getUserType().equals("1")) {
            this.serviceParams.put("USER_TYPE", "GUEST_USER");
        }
        super.send(addMigrationFlag(this.serviceParams));
    }

    /**
     * Lists the account's orders: dayFlag "today" or "all". The reply is 550 (viewordersmap,
     * statuskeys, or "Orders Msg" when there are none).
     */
    public void loadOrders(Hashtable orderData) {
        // Unlike the order methods, the account id is taken from the map's ACCOUNT_ID, not the
        // current account. It is added as a bare first segment.
        String accountId = (String) orderData.get("ACCOUNT_ID");
        String dayFlag = (String) orderData.get("dayFlag");
        serviceParams.setTimeout(548);
        serviceParams.add(accountId);
        serviceParams.add("dayFlag=" + dayFlag);
        serviceParams.put("REQUEST_FOR", "VIEW_ORDERS");
        if (AccountDetails.getInstance(context).getUserType().equals("1"))
            serviceParams.put("USER_TYPE", "GUEST_USER");
        super.send(addMigrationFlag(serviceParams));
    }

    /**
     * Validation step of an amend ("AMEND_ORDER") or withdraw ("WITHDRAW_ORDER") of an existing
     * order, with the order's displayed values. The 542 reply carries the token the final
     * amendOrder / cancelOrder request sends back as TOKENID.
     */
    public void send(Hashtable orderData, String lastPrice, String requestFor) {
        String symbol = (String) orderData.get("symbol");
        String quantity = (String) orderData.get("quantity");
        String action = (String) orderData.get("action");
        String orderType = (String) orderData.get("ORDER_TYPE");
        String payment_mode = (String) orderData.get("payment_mode");
        String currency = (String) orderData.get("settlement_currency");
        String password = (String) orderData.get("password");
        String price = (String) orderData.get("price");
        String validity = (String) orderData.get("EXPIRY");
        String exchangeId = (String) orderData.get("exchangeId");
        String account_id = Accounts.getInstance(context).getCurrentAccountId();

        // requestFor picks the verb: AMEND_ORDER gives AMEND and WITHDRAW_ORDER gives CANCEL. Any
        // other value keeps ADD while still sending requestFor as REQUEST_FOR.
        String orderAction = "ADD";
        if ("AMEND_ORDER".equals(requestFor))
            orderAction = "AMEND";
        else if ("WITHDRAW_ORDER".equals(requestFor))
            orderAction = "CANCEL";

        serviceParams.setTimeout(540);
        serviceParams.add("EQUITY")
                .add(orderAction)
                .add("SYMBOL=" + symbol)
                .add("QUANTITY=" + quantity)
                .add("ACTION=" + action)
                .add("ORDER_TYPE=" + orderType)
                .add("PAYMENT_MODE=" + payment_mode)
                .add("CURRENCY=" + currency)
                .add("VALIDITY=" + validity)
                .add("EXCHANGE=" + exchangeId)
                .add("LAST_PRICE=" + lastPrice)
                .add("PASSWORD=" + password)
                .add("LIMIT_PRICE=" + price)
                .add("ACCOUNT_ID=" + account_id)
                .add("VALIDATE=1");
        serviceParams.put("REQUEST_FOR", requestFor);
        if (AccountDetails.getInstance(context).getUserType().equals("1"))
            serviceParams.put("USER_TYPE", "GUEST_USER");
        // super.send reaches the inherited one-argument send, not this three-argument overload.
        super.send(addMigrationFlag(serviceParams));
    }

    /**
     * Amends an order's quantity and/or price (PRICE is absent when the price is unchanged). The
     * reply is 542 "message|orderId".
     */
    public void amendOrder(Hashtable orderData, String e2EPwd, String e2ECutoff, String e2ESid, String pdata, String token) {
        String account_id = Accounts.getInstance(context).getCurrentAccountId();
        // PRICE is the only optional field. When it is null, LIMIT_PRICE is left out.
        String price = (String) orderData.get("PRICE");

        serviceParams.setTimeout(540);
        // Every other value is appended straight from the map, so a missing key is sent as the
        // text "null".
        serviceParams.add("EQUITY")
                .add("AMEND")
                .add("ORDER_ID=" + orderData.get("orderId"))
                .add("SYMBOL=" + orderData.get("symbol"))
                .add("ACTION=" + orderData.get("action"))
                .add("QUANTITY=" + orderData.get("quantity"))
                .add("PREV_QTY=" + orderData.get("PREV_QTY"))
                .add("PREV_PRICE=" + orderData.get("PREV_PRICE"))
                .add("EXCHANGE=" + orderData.get("EXCHANGE"))
                .add("CURRENCY=" + orderData.get("settlement_currency"))
                .add("ACCUMULATED_QTY=" + orderData.get("ACCUMULATED_QTY"))
                .add("DISCLOSED_QTY=" + orderData.get("DISCLOSED_QTY"))
                .add("ORDER_TYPE=" + orderData.get("ORDER_TYPE"))
                .add("BALANCE=" + orderData.get("BALANCE"))
                .add("PAYMENT_MODE=" + orderData.get("payment_mode"))
                .add("PASSWORD=" + orderData.get("password"))
                .add("ACCOUNT_ID=" + account_id);
        if (price != null)
            serviceParams.add("LIMIT_PRICE=" + price);
        // The E2E block goes after the order segments and before the metadata. The flag it depends
        // on is read at call time.
        addE2EFields(e2EPwd, e2ECutoff, e2ESid, pdata, token);
        serviceParams.put("REQUEST_FOR", "AMEND_ORDER");
        super.send(addMigrationFlag(serviceParams));
    }

    /**
     * Withdraws an order. The reply is 546 "account|status|message", status FAIL on a refusal.
     */
    public void cancelOrder(Hashtable orderData, String e2EPwd, String e2ECutoff, String e2ESid, String pdata, String token) {
        String account_id = Accounts.getInstance(context).getCurrentAccountId();

        // Only ORDER_ID, PASSWORD and ACCOUNT_ID follow EQUITY and CANCEL. REQUEST_FOR is
        // CANCEL_ORDER, distinct from the WITHDRAW_ORDER check made through send.
        serviceParams.setTimeout(544);
        serviceParams.add("EQUITY")
                .add("CANCEL")
                .add("ORDER_ID=" + orderData.get("orderId"))
                .add("PASSWORD=" + orderData.get("password"))
                .add("ACCOUNT_ID=" + account_id);
        addE2EFields(e2EPwd, e2ECutoff, e2ESid, pdata, token);
        serviceParams.put("REQUEST_FOR", "CANCEL_ORDER");
        super.send(addMigrationFlag(serviceParams));
    }

    // Same E2E rule as placeNewOrderWithToken: "Y" sends them only with a password, "N" always.
    private void addE2EFields(String e2EPwd, String e2ECutoff, String e2ESid, String pdata, String token) {
        // Fetched on every call, so the final request follows whatever the account details hold at
        // that moment. It writes into serviceParams directly rather than into a passed object.
        String tPFlag = AccountDetails.getInstance(context).getTradePasswordFlag();
        if (tPFlag != null && tPFlag.equalsIgnoreCase("Y")) {
            if (e2EPwd != null && !e2EPwd.equalsIgnoreCase("")) {
                serviceParams.add("E2ECUTOFF=" + e2ECutoff).add("E2EPWD=" + e2EPwd).add("E2ESID=" + e2ESid).add("E2E=Y").add("pdata=" + pdata).add("TOKENID=" + token);
            }
        } else if (tPFlag != null && tPFlag.equalsIgnoreCase("N")) {
            serviceParams.add("E2ECUTOFF=" + e2ECutoff).add("E2EPWD=" + e2EPwd).add("E2ESID=" + e2ESid).add("E2E=Y").add("pdata=" + pdata).add("TOKENID=" + token);
        }
    }

}
