package network;

import config.AppConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the JSON services (SendEmail ...). They live at the root of the broker
 * host of the app's settings, like the push service: AppConfig.url "http://h:8080/raw/5" gives
 * the base "http://h:8080/". A change of host builds a new client.
 */
public final class RetrofitInstance {

    private static Retrofit instance;
    private static String instanceBaseUrl;

    private RetrofitInstance() {
    }

    public static synchronized Retrofit getInstance() {
        String baseUrl = "http://" + AppConfig.host + "/";
        if (instance == null || !baseUrl.equals(instanceBaseUrl)) {
            instance = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            instanceBaseUrl = baseUrl;
        }
        return instance;
    }
}
