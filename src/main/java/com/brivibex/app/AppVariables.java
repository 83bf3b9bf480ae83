package com.brivibex.app;

import android.content.Context;

import com.brivibex.exception.MSFException;
import com.brivibex.parser.responses.ResponseParser;

import app.util2.NumberFormatter;
import log.Logger;
import prefs.PreferenceStore;
import config.AppConfig;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The Class AppVariables.
 * 
 */
public class AppVariables implements Serializable {
  
  /** The single instance. */
  private static AppVariables instance;
  
  /** The hasDirtyData. */
  private boolean hasDirtyData = false;

  /** The App_id. */
  private String appId = null;

  /** The secure codes. */
  private Vector<Integer> secureCodes = new Vector<Integer>();
  
  /** The is order invoked. */
  private boolean isOrderInvoked = false;
  
  /** The app context. */
  private static Context appContext;

  /**
   * Instantiates a new app variables.
   */
  private AppVariables() {
    
  }

  /**
   * Gets the single instance of AppVariables.
   * 
   * @param context
   *          the context
   * @return single instance of AppVariables
   */
  public static AppVariables getInstance(final Context context) {
    // Every call replaces the shared context, so persist() writes through the context passed most
    // recently.
    appContext = context == null ? null : context.getApplicationContext();
    if (instance == null) {
      Logger.log("AppVariables Created");
      instance = new AppVariables();
      // A stored copy, if present, replaces the fresh instance. No serialVersionUID is declared,
      // so a changed class can fail to read an old copy. load() then returns null and the empty
      // instance is kept.
      AppVariables appVars = (AppVariables) PersistenceHelper.load(context, "AppVariables");
      if (appVars != null) {
        instance = appVars;
      }
    }
    return instance;
  }

  /**
   * Gets the app_id.
   * 
   * @return the app_id
   */
  public String getAppId() {
    return appId;
  }

  /**
   * Gets the channel.
   * 
   * @return the channel
   */
  public String getChannel() {
    return AppConfig.channel;
  }

  /**
   * Handle platform vars.
   * 
   * @param responseParser
   *          the response parser
   */
  public void handlePlatformVars(final Context context, final ResponseParser responseParser) {
    // APP_ID is required. Without it the process exits with status 127 and nothing is stored.
    String app_id = (String) responseParser.getValue("APP_ID");
    if (app_id != null) {
      this.appId = app_id;
      String[] secCodes = (String[]) responseParser.getValue("SEC_CODES");
      if (secCodes != null) {
        // Codes are appended in reverse array order. Each call adds to the existing list without
        // removing duplicates.
        for (int i = secCodes.length - 1; i >= 0; i--) {
          secureCodes.add(NumberFormatter.parseInt(secCodes[i]));
        }

      } else {
        // Missing SEC_CODES is only logged. appId and the preferences are still written.
        try {
          throw new MSFException("No Security Codes...");
        } catch (MSFException e) {
          e.printStackTrace();
        }
      }
      PreferenceStore store = new PreferenceStore(context);
      SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy");
      store.putString("time_stamp", format.format(new Date()));
      // This reads through the singleton, which matches this.appId only when called on the
      // instance returned by getInstance.
      store.putString("app_id", AppVariables.getInstance(context).getAppId());
      store.putString("platform_vars", responseParser.getStringResponse());
    } else {
      // The exception is thrown and caught at once only to print a stack trace before exiting.
      try {
        throw new MSFException("800 Response does not have App_Id, cannot continue..");
      } catch (MSFException e) {
        e.printStackTrace();
        // Exit the application.
        System.exit(127);
      }
    }
    // This is reached even when SEC_CODES was absent, so the new appId is saved on the next
    // persist().
    this.hasDirtyData = true;
  }

  /**
   * checks if order invoked or not.
   * 
   * @return true, if order invoked or not.
   */
  public boolean isOrderInvoked() {
    return isOrderInvoked;
  }

  /**
   * Checks if is secure code.
   * 
   * @param requestCode
   *          the request code
   * @return true, if is secure code
   */
  public boolean isSecureCode(final int requestCode) {
    // The int is boxed, so the match is by Integer value.
    return secureCodes.contains(requestCode);
  }

  /**
   * Persist.
   */
  public void persist() {
    if (hasDirtyData) {
      // This saves the static singleton rather than this object, then clears the flag so repeat
      // calls write nothing.
      PersistenceHelper.save(this.appContext, "AppVariables", instance);
      Logger.log("Persist==== AppVariables saved!.");
      hasDirtyData = false;
    } else {
      Logger.log("Persist==== AppVariables does not hold any dirty data...");
    }
  }
  
  /**
   * Sets the app_id.
   * 
   * @param app_id
   *          the new app_id
   */
  public void setAppId(final String app_id) {
    this.appId = app_id;
    this.hasDirtyData = true;
  }
  
  /**
   * sets isOrderInvoked or not.
   */
  public void setOrderInvoked(final boolean isOrderInvoked) {
    Logger.log("setting isOrderInvoked to -> " + isOrderInvoked);
    this.isOrderInvoked =  isOrderInvoked;
    this.hasDirtyData   =  true;
  }
}
