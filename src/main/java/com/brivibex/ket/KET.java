/*
 * Application class that fills the static AppConfig settings and related flags before calling
 * MainApplication.initialize. These cover the broker name, version, server and streaming
 * endpoints, push sender id, progress dialog resource names, logging, streaming and session
 * timeout. It then observes the process lifecycle so the static inBackground flag records when the
 * app goes to the background.
 */
package com.brivibex.ket;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.MainApplication;
import config.AppConfig;
import log.Logger;
import app.net.RequestManager;

import com.brivibex.connection.RequestTask;
import com.brivibex.ket.fcm.PushRegistrar;

public class KET extends MainApplication {
	
	/**
	 * Set to true on the process ON_PAUSE event; this class never sets it back to false.
	 */
	public static boolean inBackground;
	
    @Override
    public void onCreate() {
        super.onCreate();
    	
    	AppConfig.brokerId = "Sample Broker App";

        try {
            AppConfig.version = "1.4.24";

            AppConfig.version.contains(".");
        } catch (Exception e) {
            AppConfig.version = "1.2.6";
        }

        // Server-side info
        AppConfig.appName               = "SAMPLEBROKER";
        AppConfig.appKey                = "androidmarket";
        
        AppConfig.sslState              = 2;
        AppConfig.url                   = "https://mobileapp.broker.example/raw/5";
        AppConfig.streamHost            = "streaming.broker.example";
        AppConfig.streamPort            = 12001;

        RequestTask.paused = false;
		
		PushRegistrar.senderId = "YOUR_FCM_SENDER_ID";
                
        // Selects the http transport
        RequestManager.transport = 0;

    	AppConfig.progressLayoutName = "custom_dialog";
    	AppConfig.progressIdName = "progress_text";
    	
    	AppConfig.appCodeName = "ket";
        
        Logger.setEnabled(true);
        AppConfig.enableStreaming = true;
        AppConfig.sessionTimeout = 240 * 60 * 1000; // 240 minutes in milliseconds
        
        // Called only after every field above is assigned, so initialize sees these values;
        // super.onCreate ran before any of them were set.
        super.initialize();
        
        // Add lifecycle listener to detect when the app goes to the background
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new SampleLifecycleListener());
    }
    
    // Tracks whether the app is in the background
    class SampleLifecycleListener implements LifecycleObserver {

	      /**
	       * ProcessLifecycleOwner sends these events for the app process as a whole, not for
	       * single activities.
	       */
	      @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	      public void appInBackground(){
	       Log.e("KET", "appInBackground");
	       inBackground = true;
	      }

	      @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	      public void appInForeground(){
	       // Only logs; inBackground keeps its current value.
	       Log.e("KET", "appInForeground");
	      }
	}
}
