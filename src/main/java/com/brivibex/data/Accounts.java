/*
 * Keeps one process-wide, serializable store of trading accounts: a book mapping each account id
 * to its table of details, parallel arrays of ids and display names, and the default and currently
 * selected account. getInstance builds the instance on first call. When PersistenceHelper can load
 * a saved copy under the key "Accounts", that copy replaces the new one. setAccounts fills the
 * book and the arrays that the other lookups read. Every setter marks the instance dirty, and
 * persist writes it only while dirty, then clears the flag.
 */
package com.brivibex.data;

import android.content.Context;

import com.brivibex.app.PersistenceHelper;

import log.Logger;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Acts as a container for Accounts properties which needs to persist app instance
 * 
 */
public class Accounts implements Serializable {
	/**
	 * Shared by all callers; kill sets it to null so the next getInstance loads or builds a new
	 * one.
	 */
	private static Accounts sInstance;
	/**
	 * Static, so it is not part of the serialized state; each getInstance call overwrites it with
	 * the caller's application context, or null when given null.
	 */
	private static Context sContext;

	private String currentAccountId;
	private String currentDisplayName;
	private String defaultAccountId;
	private String defaultDisplayName;
	/**
	 * displayNames and Ids are parallel arrays: index i of each describes the same account.
	 */
	protected String[] displayNames;
	private String[] Ids;
    /**
     * Set by every mutator and cleared only after a save in persist; it is not transient, so it is
     * serialized with the other fields.
     */
    private boolean hasDirtyData;

	/**
	 * Maps an account id to that account's detail table, read here under keys such as
	 * "DisplayName" and "StreamingData".
	 */
	private Hashtable<String, Hashtable> accountBook;
	
	private Accounts() {
        hasDirtyData = false;
		accountBook = new Hashtable<String, Hashtable>();
	}

	public static Accounts getInstance(Context context) {
        // Refreshed on every call, even when the instance already exists, so persist uses the
        // context of the latest caller.
        sContext = context == null ? null : context.getApplicationContext();
        if (sInstance == null) {
            Logger.log("Accounts Created");
            sInstance = new Accounts();
            // The freshly built instance is kept only when load returns null; otherwise the saved
            // copy takes its place.
            Accounts restoredSession = (Accounts) PersistenceHelper.load(context, "Accounts");
            if(restoredSession != null) {
                sInstance = restoredSession;
            }
        }
		return sInstance;
	}

	public String getAccountDetails(String accountId, String datakey) {
		
		// Gives an empty string when the book is empty or lacks the id, but null when the account
		// exists without datakey. accountId must not be null once the book has entries, because
		// Hashtable rejects null keys.
		if ((accountBook == null) || accountBook.isEmpty()) {
			return "";
		} else if (!accountBook.containsKey(accountId)) {
			return "";
		}				
		
		Hashtable account = accountBook.get(accountId);
		
		return (String) account.get(datakey);
	}

	public String[] getAccountDisplayNames() {
		return displayNames;
	}
    
	/**
	 * Besides returning the id, records the account at selectedindex as the current one. The index
	 * must lie between 0 and the array length minus one, and this change does not set
	 * hasDirtyData.
	 */
	public String getAccountId(int selectedindex) {
		currentDisplayName = displayNames[selectedindex];
		currentAccountId = Ids[selectedindex];
		return Ids[selectedindex];
	}
    
    public String getCurrentAccountDisplayName(){
        return (currentDisplayName == null) ? "" : currentDisplayName;
    }
    public String getCurrentAccountId(){
        return (currentAccountId == null) ? "" : currentAccountId;
    }
	
	public String getDefaultAccountID() {
		return defaultAccountId;
	}

	public String getDefaultDisplayName() {
		return defaultDisplayName;
	}

	/**
	 * True only when the current account's "StreamingData" detail is exactly the string "1"; a
	 * missing detail or unknown account gives false.
	 */
	public boolean isAccountCanStream() {
		String streamingData = getAccountDetails(currentAccountId, "StreamingData");

		return (streamingData != null && streamingData.equals("1")) ;
	}
    
	public void kill() {
		Logger.log("Accounts killSingleton()");
		sInstance = null;
        hasDirtyData = true;
        persist();
	}
    
    /**
     * Writes sInstance, not this, under the "Accounts" key, using the context kept by the last
     * getInstance call.
     */
    public void persist() {
        if (hasDirtyData) {
            PersistenceHelper.save(sContext, "Accounts", sInstance);
            Logger.log("Persist==== Accounts saved!.");
            hasDirtyData = false;
        } else {
            Logger.log("Persist==== Accounts does not hold any dirty data...");
        }
    }

	/**
	 * set detail for the account
	 */
	public void setAccountDetails(String accountId, String datakey, String datavalue) {

		// Only updates accounts already in the book; an unknown id is ignored and leaves the dirty
		// flag unchanged.
		if ((accountBook == null) || accountBook.isEmpty()) {
			return;
		} else if (!accountBook.containsKey(accountId)) {
			return;
		}				
		
		Hashtable account = accountBook.get(accountId);
		account.put(datakey, datavalue);
        hasDirtyData = true;
	}
	
	public void setAccountDisplayNames(String[] DisplayNames) {
		this.displayNames = DisplayNames;
        hasDirtyData = true;
	}

	/**
	 * @param accounts
	 * @param accountIdKey - key that is used to extract accountId. i.e AccountId
	 */
	public void setAccounts(Hashtable accounts,String accountIdKey) {
		// Both arrays are sized to the input and filled from the last slot down. With three
		// accounts, the first one enumerated goes to index 2 and the third to index 0, which then
		// becomes both default and current. The input needs at least one entry, since index 0 is
		// read after the loop.
		Ids = new String[accounts.size()];
		displayNames = new String[accounts.size()];
		
		Enumeration accountKeys = accounts.keys();
		int keyIndex = accounts.size()-1;
		Hashtable account;
		while (accountKeys.hasMoreElements()) {										
			Object key = accountKeys.nextElement();
			account = (Hashtable) accounts.get(key);
			Ids[keyIndex] = (String) account.get(accountIdKey);
			// The account must be in the book before the display-name lookup, because
			// getAccountDetails reads from there; a repeated id replaces the earlier table.
			accountBook.put(Ids[keyIndex], account);
			displayNames[keyIndex] = getAccountDetails(Ids[keyIndex], "DisplayName");
			keyIndex--;			
		}
		
		//set first tab index as default selected accountId
		setDefaultAccountId(Ids[0]);
		setDefaultDisplayName(displayNames[0]);
		
		// The current selection starts at the default account.
		currentAccountId = getDefaultAccountID();
		currentDisplayName = getDefaultDisplayName();
        hasDirtyData = true;
	}

	/**
	 * @param defaultAccountId
	 */
	public void setDefaultAccountId(String defaultAccountId) {
		this.defaultAccountId = defaultAccountId;
        hasDirtyData = true;
	}

	public void setDefaultDisplayName(String DefaultDisplayName) {
		this.defaultDisplayName = DefaultDisplayName;
        hasDirtyData = true;
	}
}
