package com.brivibex.app;

import android.content.Context;

import log.Logger;

import java.io.Serializable;

/**
 * Global IdleTimeout to be registered
 * 
 */
public class IdleTimeoutController implements Serializable {
  
  /** The single instance. */
  private static IdleTimeoutController instance;
  
  /** The app context. */
  private static Context appContext;
  
  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = 521954372409418224L;
  
  /** The hasDirtyData. */
  private boolean hasDirtyData = false;
  
  /** The lastUserInteractionTime. */
  private long lastUserInteractionTime = -1;
  
  /** The isIdleTimeoutEnabled. */
  private boolean isIdleTimeoutEnabled = true;
  
  
  /**
   * Instantiates a new idle timeout controller. 
   *          Note: Overriding the constructor to avoid a public default constructor
   */
  private IdleTimeoutController() {
    
  }
  
  /**
   * Gets the single instance of IdleTimeoutController.
   * 
   * @return single instance of IdleTimeoutController
   */
  public static IdleTimeoutController getInstance(final Context context) {
    // Every call replaces the shared context used by persist().
    appContext = context;
    if (instance == null) {
      Logger.log("IdleTimeoutController Created");
      instance = new IdleTimeoutController();
      // A stored copy replaces the new instance. The fixed serialVersionUID keeps older stored
      // copies readable while the fields stay compatible.
      IdleTimeoutController idleTimeoutController = (IdleTimeoutController) PersistenceHelper.load(context, "IdleTimeoutController");
      if (idleTimeoutController != null) {
        instance = idleTimeoutController;
      }
    }
    return instance;
  }
  
  /**
   * Gets the last time stamp identified as valid Use Interaction
   * 
   * @return the lastUserInteractionTime
   */
  public long getLastUserInteractionTime() {
    // Returns -1 until a time has been set, including on a fresh install.
    return lastUserInteractionTime;
  }
  
  /**
   * Checks whether the idle timeout is enabled
   * 
   * @return the isIdleTimeoutEnabled
   */
  public boolean isIdleTimeoutEnabled() {
    return isIdleTimeoutEnabled;
  }
  
  /**
   * Persist Idle Timeout Controller
   */
  public void persist() {
    if (hasDirtyData) {
      // This saves the static singleton, then clears the flag. Calls with no changes since the
      // last save write nothing.
      PersistenceHelper.save(this.appContext, "IdleTimeoutController", instance);
      Logger.log("Persist==== IdleTimeoutController saved!.");
      hasDirtyData = false;
    } else {
      Logger.log("Persist==== IdleTimeoutController does not hold any dirty data...");
    }
  }
  
  /**
   * Sets the idle timeout behavior
   * 
   * @param isIdleTimeoutEnabled
   *          the isIdleTimeoutEnabled to set
   */
  public void setIdleTimeoutEnabled(boolean isIdleTimeoutEnabled) {
    // Only marks the state dirty. Nothing is stored until persist() runs.
    this.isIdleTimeoutEnabled = isIdleTimeoutEnabled;
    this.hasDirtyData = true;
  }
  
  /**
   * Sets the lastUserInteractionTime
   * 
   * @param lastUserInteractionTime
   *          the lastUserInteractionTime to set
   */
  public void setLastUserInteractionTime(long lastUserInteractionTime) {
    // The value is kept as given, with no check that it increases. It is stored only by persist().
    this.lastUserInteractionTime = lastUserInteractionTime;
    this.hasDirtyData = true;
  }
}
