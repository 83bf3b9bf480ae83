/*
 * Builds and sends asynchronous server requests for one account's portfolio or trust balance. Each
 * request method reads its inputs from a Hashtable, fills the inherited params, marks guest users
 * and passes the params through addMigrationFlag before sendAsync.
 */
package com.brivibex.ket.portfolio;

import android.content.Context;
import android.os.Handler;

import com.brivibex.ket.account.AccountDetails;

import java.util.Hashtable;

import app.request.RequestParams;
import app.ui.AppFlags;
import app.ui.BaseRequestHandler;

public class PortfolioRequest extends BaseRequestHandler {
	public PortfolioRequest(Handler handler, Context context) {
		super(handler, context);
	}
	
	public void requestPortfolio(Hashtable reqParam) {
		String exchangeId = (String) reqParam.get("exchangeId");
		String accountId = (String) reqParam.get("ACCOUNT_ID");
		
		// Without both keys nothing is sent and the caller gets no error.
		if (exchangeId == null || accountId == null) {
			return;
		}
		
		params.setTimeout(478);
		params.add(accountId).add("exchange=" + exchangeId);
		params.put("ACC_ID", accountId);
		params.put("REQUEST_FOR", "PORTFOLIO");
		if(AccountDetails.getInstance(context).getUserType().equals("1")){
			params.put("USER_TYPE", "GUEST_USER");
		}
		super.sendAsync(addMigrationFlag(params));
	}
	
	public void requestTrustBalance(Hashtable reqParam) {
		String accountId = (String) reqParam.get("ACCOUNT_ID");
		// Only the account id is required; a missing IS_TRUST_BALANCE is appended as the text
		// "null".
		String trustBalance = (String) reqParam.get("IS_TRUST_BALANCE");
		if (accountId == null) {
			return;
		}
		
		params.setTimeout(454);
		params.add(accountId).add("IsTrustBal=" + trustBalance);
		params.put("ACC_ID", accountId);
		params.put("REQUEST_FOR", "TRUST_BALANCE");
		if(AccountDetails.getInstance(context).getUserType().equals("1")){
			params.put("USER_TYPE", "GUEST_USER");
		}
		super.sendAsync(addMigrationFlag(params));
	}

	/**
	 * Adds IS_MIGRATED from the app-wide flag and returns the same params object for chaining.
	 */
	public RequestParams addMigrationFlag(RequestParams params){
		params.put("IS_MIGRATED", AppFlags.flag.getValue());
		return params;
	}

}
