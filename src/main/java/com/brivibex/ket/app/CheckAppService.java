package com.brivibex.ket.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brivibex.ket.init.SplashScreen;

import log.Logger;

/**
 * Started by SplashScreen when the app comes up; it tells when the user removes the app's task
 * (swiped away from the recent apps). SplashScreen.appRunning is then cleared, so a later push
 * notification or deep link starts the app from the splash instead of routing into screens that
 * are gone.
 */
public class CheckAppService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted after the process is killed: the next launch starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.log("CheckAppService: app task removed");
        SplashScreen.appRunning = false;
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
