/*
 * Keeps the app's configuration and shared state: when the assets hold a config folder, the
 * entries saved in the configprefs SharedPreferences are merged into a Properties object and
 * copied into static settings of AppConfig, HttpRequestSender, RequestManager, RequestTask, Logger
 * and ConnectionSettings. initialize runs its steps in an order where later steps read values that
 * earlier ones stored. onCreate holds a partial wake lock and registers a connectivity receiver,
 * which forwards each change to the activity stored under the "currentActivity" attribute.
 * onTerminate stops the alarm ticking and releases that lock.
 */
package app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.widget.Toast;

import com.brivibex.connection.ConnectionSettings;
import com.brivibex.connection.RequestTask;
import com.brivibex.connection.listener.NetChecker;
import com.brivibex.exception.MSFException;

import alarm.AlarmScheduler;
import app.activity.ConnectedActivity;
import config.AppConfig;
import log.Logger;
import app.net.HttpRequestSender;
import app.net.RequestManager;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Main Application entry point.
 */
public class MainApplication extends Application {

    /**
     * Configuration entries that loadFromPrefs fills from the saved preferences and setProperties
     * replaces.
     */
    private Properties properties = new Properties();
    /**
     * Shared key-value store read and written through hasAttribute, getAttribute and setAttribute;
     * Hashtable throws NullPointerException for a null key or value.
     */
    private Hashtable<Object, Object> attributes = new Hashtable<>();
    private SharedPreferences prefs;
    /**
     * Label of the configured environment, set only for MODE values 1, 2 or 3 and shown in a
     * toast.
     */
    private String modeLabel;
    /**
     * Partial wake lock acquired in onCreate and released in onTerminate.
     */
    PowerManager.WakeLock wakeLock;

    private final BroadcastReceiver connectivityReceiver;

    public MainApplication() {
        // The stored "currentActivity" attribute must be a ConnectedActivity, or the cast in
        // onReceive fails. onCreate registers the receiver.
        connectivityReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                /*
                 * notify the current activity about the connection state
                 */
                if (hasAttribute("currentActivity")) {
                    ((ConnectedActivity) getAttribute("currentActivity")).onConnectionChanged(isNetworkOk(context));
                }
            }
        };
    }

    private void applyConnectionSettings() {
        if (AppConfig.url != null) {
            // The server's other files (indicator.xml, the push service) are read from
            // "http://" + host + path, on the server the requests go to.
            AppConfig.host = android.net.Uri.parse(AppConfig.url).getEncodedAuthority();
            // The stream host and port are passed as they are, which may be null or 0 when those
            // properties were never configured.
            ConnectionSettings.getInstance(getApplicationContext()).setConnectionVariabes(AppConfig.url, AppConfig.streamHost, AppConfig.streamPort);
            if (AppConfig.streamHost != null && AppConfig.streamPort > 0)
                ConnectionSettings.getInstance(getApplicationContext()).setConnectionVariabes(AppConfig.url, AppConfig.streamHost, AppConfig.streamPort);
        }

        // The timeout is configured in seconds and stored in milliseconds, so a value of 30 gives
        // 30000 for both the read and the connect timeout.
        HttpRequestSender.readTimeoutMs = (AppConfig.timeout * 1000);
        HttpRequestSender.connectTimeoutMs = (AppConfig.timeout * 1000);
    }

    /**
     * Copies recognised property keys into static settings, and keys that are absent or empty keep
     * their previous values. Numeric keys go through Integer.parseInt, so non-numeric text throws
     * NumberFormatException and the keys after it are not applied.
     */
    private void applyProperties() {
        Object value;

        /*
         * application settings configuration
         */
		String trustCertificate = properties.getProperty("CHECK_CERTIFICATE");
		if (trustCertificate != null) {
			// Any value other than a case-insensitive "true" turns certificate checking off.
			HttpRequestSender.useInsecureTls = !Boolean.valueOf(trustCertificate);
		}
		
		String enableLog = properties.getProperty("LOG");
		if (enableLog != null) {
			// Boolean.valueOf is true only for a case-insensitive "true", so any other text turns
			// logging off.
			Logger.setEnabled(Boolean.valueOf(enableLog));
		}

        if ((value = properties.get("STREAMERMODE")) != null&& value.toString().length() > 0) {
            RequestManager.transport = Integer.parseInt(value.toString());
        }

        if ((value = properties.get("MODE")) != null&& value.toString().length() > 0) {
            AppConfig.environment = Integer.parseInt(value.toString());
        }
        if ((value = properties.get("stream_PORT")) != null&& value.toString().length() > 0) {
            AppConfig.streamPort = Integer.parseInt(value.toString());
        }
        if ((value = properties.get("SKIP_SECURE")) != null&& value.toString().length() > 0) {
            // A case-insensitive "true" sets RequestTask.paused, and any other non-empty text
            // clears it.
            RequestTask.paused = Boolean.valueOf(value.toString());
        }
        if ((value = properties.get("DEVICE")) != null && value.toString().length() > 0) {
            AppConfig.device = value.toString();
        }
        if ((value = properties.get("CLIENT_TYPE")) != null && value.toString().length() > 0) {
            AppConfig.clientType = value.toString();
        }
        if ((value = properties.get("BROKER_TYPE")) != null && value.toString().length() > 0) {
            AppConfig.brokerType = value.toString();
        }


        // Any other environment value leaves modeLabel unchanged, so no toast appears when it was
        // never set.
        if (AppConfig.environment == 1) {
            modeLabel = "Development mode";
        } else if (AppConfig.environment == 2) {
            modeLabel = "Prodction mode";
        } else if (AppConfig.environment == 3) {
            modeLabel = "Beta mode";
        }
        // URL and stream host are copied even when empty, and each stored value must be a String
        // or the cast throws ClassCastException.
        if ((value = properties.get("URL")) != null) {
            AppConfig.url = (String) value;
        }
        if ((value = properties.get("stream_HOST")) != null) {
            AppConfig.streamHost = (String) value;
        }

        // The toast needs both at least one loaded property and a recognised mode.
        if (properties.size() > 0 && modeLabel != null) {
            Toast.makeText(this, "You Application Configured " + modeLabel, Toast.LENGTH_SHORT).show();
        }
    }

    private void storePackageName() {
        /* To set the package name globally and use it to get R information correctly in jar */
        AppConfig.packageName = getPackageName();
    }

    public boolean hasAttribute(Object key) {
        return this.attributes.containsKey(key);
    }

    public Properties getProperties() {
        return properties;
    }


    /**
     * check assets has config folder
     * @return true if the assets is configured
     */
    public boolean hasAssetConfig() {

        /* asset config folder check */
        String configAssets[] = null;

        try {
            // AssetManager.list returns the names inside the config asset folder, and an empty
            // array means no config is bundled.
            configAssets = getAssets().list("config");
        } catch (IOException e) {
            e.printStackTrace();
        }


        if(configAssets.length > 0)
            return true;

        // Without bundled config the saved configprefs entries are removed, and commit writes the
        // change synchronously.
        prefs = getSharedPreferences("configprefs", MODE_PRIVATE);

        /*
         * if the config files was deleted form the assets , clear the sharedpreferences
         */
        if(prefs != null){
            prefs.edit().clear().commit();
        }

        return false;
    }

    public boolean isNetworkOk(Context context) {

        // Only the NETOK status counts as connected, and every other status returns false.
        switch (NetChecker.getStatus(context)) {
            case NETOK:
                return true;

            default:
                return false;
        }
    }


    protected void setupProgressLayout() {

        // getIdentifier resolves names against AppConfig.packageName, which storePackageName sets,
        // and returns 0 when no resource matches.
        if (AppConfig.packageName != null && AppConfig.progressLayoutName != null && AppConfig.progressIdName != null) {
            AppConfig.progressIdRes = getResources().getIdentifier(AppConfig.progressIdName, "id", AppConfig.packageName);
            AppConfig.progressLayoutRes = getResources().getIdentifier(AppConfig.progressLayoutName, "layout", AppConfig.packageName);
        } else {
            // Missing names only print a stack trace, and the resource ids keep their previous
            // values.
            try {
                throw new MSFException("you are not provided default progress layout");
            } catch (MSFException e) {
                e.printStackTrace();
            }
        }

    }


    public void setAttribute(Object key, Object value) {
        this.attributes.put(key, value);
    }

    /**
     * Saved entries are put over the existing properties, so a saved key overwrites the same key
     * while other keys stay; applyProperties then pushes them into the static settings.
     */
    public void loadFromPrefs() {
        /*
         * check assets has config folder
         * then settings it
         */
        if(hasAssetConfig()){
            prefs = getSharedPreferences("configprefs", MODE_PRIVATE);
            Map<String, ?> keys = prefs.getAll();

            for(String key : keys.keySet()){
                properties.put(key, keys.get(key));
            }
            setProperties(properties);
            applyProperties();
        }

    }
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * loadFromPrefs must run before applyConnectionSettings, which reads AppConfig.url, and
     * storePackageName must run before setupProgressLayout, which needs the package name.
     */
    public void initialize() {
        loadFromPrefs();
        storePackageName();
        applyConnectionSettings();
        setupProgressLayout();
    }

    public Object getAttribute(Object key) {
        return this.attributes.get(key);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running even while the screen may turn off.
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        wakeLock.acquire();
        // Each CONNECTIVITY_ACTION broadcast makes the receiver check the network again through
        // isNetworkOk.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        /*
         * also stop the Ticking when the application terminates
         */
        AlarmScheduler.getInstance().stopTicking();
        // Releases the wake lock taken in onCreate.
        wakeLock.release();

    }


}
