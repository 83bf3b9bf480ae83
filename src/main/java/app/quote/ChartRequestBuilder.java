/*
 * Fills the inherited params object with the fields of one chart, market depth, quote,
 * time-and-sales or trade-summary request, then hands it to send. Each method sets a timeout,
 * appends positional values with add, sets keyed values with put (including a REQUEST_FOR tag),
 * and passes params through addMigrationFlag. That method adds IS_MIGRATED and returns the same
 * object, which goes to send. Every request method works on the one shared params field, so the
 * order is always fill, then flag, then send.
 */
package app.quote;

import android.content.Context;
import android.os.Handler;

import app.request.RequestParams;
import app.ui.AppFlags;
import app.ui.BaseRequestHandler;

import com.brivibex.data.Accounts;

import java.util.Hashtable;

/**
 * Builds and sends chart and quote requests.
 */
public class ChartRequestBuilder extends BaseRequestHandler {

    public ChartRequestBuilder(Handler handler, Context context) {
        super(handler, context);
    }

    /**
     * Sends the same fields as requestIntraHistoryChart, plus IS_WEEKLY set to Y only when
     * isWeekly equals "Y" exactly; "y" or any other value leaves the key out. Both date and
     * isWeekly must be non-null, since both are dereferenced.
     */
    public void requestIntraHistoryChartWeekly(String category, String period,
                                               String exchange, String delayFlag, String date, String isWeekly) {
        params.setTimeout(812);
        params.add(category);
        params.add("0-0");
        params.add(period);

        // An empty date is skipped, so the positional list is category, "0-0", period, and it
        // gains a fourth entry only for a non-empty date.
        if (!date.equalsIgnoreCase(""))
            params.add(date); // date

        params.put("EXCHANGE", exchange);
        params.put("CHART_DELAY_FLAG", delayFlag);
        params.put("REQUEST_FOR", "INTRA_HISTORY_CHART_VALUES");
        if(isWeekly.equals("Y")){
            params.put("IS_WEEKLY", "Y");

        }
        send(addMigrationFlag(params));
    }
    public void requestIntraHistoryChart(String category, String period,
                                         String exchange, String delayFlag, String date) {
        params.setTimeout(812);
        params.add(category);
        params.add("0-0");
        params.add(period);
        if (!date.equalsIgnoreCase(""))
            params.add(date); // date

        params.put("EXCHANGE", exchange);
        params.put("CHART_DELAY_FLAG", delayFlag);
        params.put("REQUEST_FOR", "INTRA_HISTORY_CHART_VALUES");

        send(addMigrationFlag(params));
    }

    /**
     * Sends its fields as KEY=value strings in the positional list rather than as keyed values;
     * only REQUEST_FOR goes through put.
     */
    public void requestCircuitBreaker(String symbol) {
        params.setTimeout(590);
        params.add("TYPE=CIRCUIT_BREAKER");
        params.add("SYMBOL=" + symbol);
        params.put("REQUEST_FOR", "CIRCUIT_BREAKER");
        send(addMigrationFlag(params));
    }

    public void requestConstituentLineChart(String category, String period,
                                            String exchange, String delayFlag, String date) {
        params.setTimeout(812);
        params.add(category);
        params.add("0-0");
        params.add(period);

        if (!date.equalsIgnoreCase(""))
            params.add(date); // date
        params.put("EXCHANGE", exchange);
        params.put("CHART_DELAY_FLAG", delayFlag);

        params.put("REQUEST_FOR", "CONSTI_LINE_CHART_SW");
        send(addMigrationFlag(params));

    }
    /**
     * Builds REQUEST_FOR by appending date2 to a fixed prefix, so date2 "1" yields
     * "CONSTI_LINE_CHART_PD_1". date2 is used nowhere else, and a null date2 becomes the text
     * "null".
     */
    public void requestConstituentLineChartPd(String category, String period,
                                            String exchange, String delayFlag, String date,String date2) {
        params.setTimeout(812);
        params.add(category);
        params.add("0-0");
        params.add(period);

        if (!date.equalsIgnoreCase(""))
            params.add(date); // date
        params.put("EXCHANGE", exchange);
        params.put("CHART_DELAY_FLAG", delayFlag);

        params.put("REQUEST_FOR", "CONSTI_LINE_CHART_PD_"+date2);

        send(addMigrationFlag(params));

    }
    /**
     * Works like requestCircuitBreaker, but also carries EXCHANGE=exchange as a third positional
     * string.
     */
    public void requestMarketDepth(String symbol, String exchange) {
        params.setTimeout(590);
        params.add("TYPE=MARKET_DEPTH");
        params.add("SYMBOL=" + symbol);
        params.add("EXCHANGE=" + exchange);
        params.put("REQUEST_FOR", "MARKET_DEPTH");
        send(addMigrationFlag(params));
    }
    /**
     * Reads symbol, exchangeId and STOCK_TYPE from the table with String casts, so a value of
     * another type throws ClassCastException and a missing key gives null.
     */
    public void requestQuote(Hashtable<String, Object> request) {
        String scrip = (String) request.get("symbol");
        String exchange = (String) request.get("exchangeId");
        String stockType = (String) request.get("STOCK_TYPE");
        params.setTimeout(310);
        params.add(scrip);
        params.put("EXC", exchange);

        // STOCK_TYPE is sent only when present and non-empty, so callers without one send no such
        // key at all.
        if (stockType != null && !"".equals(stockType)) {
            params.put("STOCK_TYPE", stockType);
        }
        params.put("REQUEST_FOR", "GET_QUOTE");
        // The account id comes from the Accounts singleton for this context at send time, not from
        // the request table.
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        send(addMigrationFlag(params));
    }

    public void requestTimeAndSales(Hashtable<String, Object> body) {
        String scrip = (String) body.get("symbol");
        String exchange = (String) body.get("exchangeId");
        params.setTimeout(850);
        // The exchange goes in twice: bare as the first positional value, and again below as
        // exchange=...
        params.add(exchange);
        params.add("type=time_and_sales");
        params.add("Symbol=" + scrip);
        params.add("exchange=" + exchange);
        params.put("TAB", "TIME_SALES");
        params.put("REQUEST_FOR", "GET_TIME_SALES");
        send(addMigrationFlag(params));
    }

    public void requestTradeSummary(Hashtable<String, Object> body) {
        String scrip = (String) body.get("symbol");
        String exchange = (String) body.get("exchangeId");
        params.setTimeout(850);
        // Unlike requestTimeAndSales, no exchange= entry follows the symbol; the exchange appears
        // only as the first positional value.
        params.add(exchange);
        params.add("type=trade_summary");
        params.add("Symbol=" + scrip);
        params.put("TAB", "TRADE_SUMMARY");
        params.put("REQUEST_FOR", "TRADE_SUMMARY");
        send(addMigrationFlag(params));
    }

    /**
     * Mutates and returns the object it receives, which lets callers nest it inside send; the flag
     * value is read from AppFlags.flag on each call.
     */
    public RequestParams addMigrationFlag(RequestParams params) {
        params.put("IS_MIGRATED", AppFlags.flag.getValue());
        return params;
    }


}
