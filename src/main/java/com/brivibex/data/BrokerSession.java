/*
 * Holds the login session for the process: username, password, trade password and session id, in
 * one serializable instance. getInstance creates it on first use and swaps in a copy loaded by
 * PersistenceHelper under "BrokerSession" when one exists. It also keeps the caller's application
 * context for persist. Each setter marks the instance dirty, and persist writes it only while
 * dirty and then clears the flag. kill drops the shared instance and then persists.
 */
package com.brivibex.data;

import android.content.Context;

import com.brivibex.app.PersistenceHelper;

import log.Logger;

import java.io.Serializable;

/**
 * Acts as a container for SessionId which needs to persist app instance
 * 
 */
public class BrokerSession implements Serializable {
	private static BrokerSession sInstance;//Singleton
	private static Context sContext;

    private String password;
	private String sessionId;
	private String tradePassword;
	private String username;
    private boolean hasDirtyData;
	
	private BrokerSession() {
        hasDirtyData = false;
    }
	
	public static BrokerSession getInstance(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
        if (sInstance == null) {
            Logger.log("BrokerSession Created");
            sInstance = new BrokerSession();
            BrokerSession restoredSession = (BrokerSession) PersistenceHelper.load(context, "BrokerSession");
            if(restoredSession != null) {
                sInstance = restoredSession;
            }
        }
		return sInstance;
	}

    /**
     * Both password getters return an empty string for an unset value, whereas getSessionId and
     * getUsername may return null.
     */
    public String getPassword() {
        return (password == null) ? "" : password;
    }
    
	/**
	 * @return sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}
	
    public String getTradePassword() {
        return (tradePassword == null) ? "" : tradePassword;
    }

	public String getUsername() {
		return username;
	}
	
	public void kill() {
		sInstance = null;
        hasDirtyData = true;
        persist();
	}
    
    /**
     * Saves sInstance with the context in the static sContext, which is not serialized and comes
     * from the latest getInstance call in this process.
     */
    public void persist() {
        if (hasDirtyData) {
            PersistenceHelper.save(sContext, "BrokerSession", sInstance);
            Logger.log("Persist==== BrokerSession saved!.");
            hasDirtyData = false;
        } else {
            Logger.log("Persist==== BrokerSession does not hold any dirty data...");
        }
    }
    
    public void setPassword(String password) {
        this.password = password;
        hasDirtyData = true;
    }
	
	/**
	 * @param sessionId
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
        hasDirtyData = true;
	}
	
    public void setTradePassword(String tradePassword) {
        this.tradePassword = tradePassword;
        hasDirtyData = true;
    }
    
	public void setUsername(String username) {
		this.username = username;
        hasDirtyData = true;
	}
}
