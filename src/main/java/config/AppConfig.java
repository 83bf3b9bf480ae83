package config;

/**
 * The app's settings, one static field a value: KET sets the defaults, the properties under
 * assets/config (through MainApplication) override them, and the screens and requests read them.
 */
public class AppConfig {
    public static String appName;
    public static String appKey;
    public static String appCodeName;
    public static String brokerId;
    public static String brokerType;
    public static String version;
    public static String packageName;
    public static String clientType;
    public static String device;
    public static String channel;
    public static String router;

    /** 1 development, 2 production, 3 beta, 4 mock. */
    public static int environment;
    public static int buildType;
    public static int sslState;
    public static String url;
    public static String streamHost;
    public static int streamPort;
    public static String host;
    /** Seconds. */
    public static int timeout;
    /** Milliseconds. */
    public static int sessionTimeout;

    public static String dialogTitle;
    public static String progressLayoutName;
    public static String progressIdName;
    public static int progressLayoutRes;
    public static int progressIdRes;

    public static boolean enableStreaming;
    public static boolean showConfig;
    public static boolean exitRequested;
    public static boolean alwaysFinishChecked;
}
