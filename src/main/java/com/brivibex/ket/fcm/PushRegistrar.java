/*
 * Keeps the user's push switch in the "pushprefs" SharedPreferences and sends the device token to
 * a backend URL. register adds deviceToken to the caller's data and wraps it as {"request":
 * {"data": ..., "appID": ...}}. postRequest posts that JSON from an AsyncTask background thread.
 * handleResponse then reads response.infoID, and on "0" or "EPS0008" shows a toast if the call
 * came from register and showToast is set.
 */
package com.brivibex.ket.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Registers the FCM device token with the backend.
 */
public class PushRegistrar {
    public static String senderId = "YOUR_FCM_SENDER_ID";
    /**
     * Stays false unless some caller sets it; while false, a successful registration gives no
     * feedback.
     */
    public static boolean showToast;

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pushprefs", 0);
    }

    public static boolean isUserPushEnabled(Context context) {
        // Push counts as enabled until IS_USERPUSHNOTIFY_ENABLED is explicitly stored as false.
        return getPrefs(context).getBoolean("IS_USERPUSHNOTIFY_ENABLED", true);
    }

    /**
     * Any other infoID gives no feedback. A missing response or infoID key throws JSONException,
     * which propagates to the background task.
     */
    private static void handleResponse(Context context, String result, boolean fromRegisterButton) throws Exception {
        JSONObject jObj = new JSONObject(result);
        String infoId = jObj.getJSONObject("response").getString("infoID");
        if(infoId.equals("0") || "EPS0008".equals(infoId)){
            if (fromRegisterButton && showToast) {
                Toast.makeText(context.getApplicationContext(), "Registered Successfully.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns at once. The HTTP call, response parsing and any toast all happen inside
     * doInBackground.
     */
    private static void postRequest(final String url, final JSONObject payload, final Context context, final boolean fromRegisterButton) throws IOException {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String content = "";
                try {
                    content = payload.toString();
                    String result = "";
                    HttpPost request = new HttpPost(url);
                    HttpClient httpClient = new DefaultHttpClient();
                    Log.e("MSFCMPush", "FCM Request: " + content);
                    StringEntity requestEntity = new StringEntity(content);
                    requestEntity.setContentType("application/json");
                    request.setEntity(requestEntity);
                    HttpResponse response = httpClient.execute(request);
                    result = EntityUtils.toString(response.getEntity());
                    Log.e("MSFCMPush", "FCM Response: " + result);
                    handleResponse(context, result, fromRegisterButton);
                } catch (Exception e) {
                    // Network, HTTP and JSON failures all end here; nothing reaches the caller,
                    // and the task always returns null, so onPostExecute has nothing to act on.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute();
    }

    /**
     * The caller's data object is changed in place, since deviceToken is put into it before it is
     * nested. Any JSON error while building the request is printed, and then nothing is sent.
     */
    public static void register(final Context context, final String registerUrl, String appType, final JSONObject data, String token) {
        System.out.println("FCM Registered Device Token : " + token);
        try{
            final String regId = token;
            data.put("deviceToken",regId);

            JSONObject requestData = new JSONObject();
            requestData.put("data",data);
            requestData.put("appID",appType);

            JSONObject jsonData= new JSONObject();
            jsonData.put("request",requestData);

            postRequest(registerUrl, jsonData, context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
