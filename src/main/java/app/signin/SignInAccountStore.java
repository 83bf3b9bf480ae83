/*
 * Reads the stored default Google sign-in account from the preferences file
 * "com.google.android.gms.signin" through one process-wide instance. getDefaultSignInAccount looks
 * up the account ID under "defaultGoogleSignInAccount", then reads the JSON under
 * "googleSignInAccount:" plus that ID and parses it. Each preferences read holds the instance's
 * lock, and instance creation holds a static lock.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import common.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInAccountStore {
    @GuardedBy("sLk")
    private static SignInAccountStore instance;
    private static final Lock instanceLock = new ReentrantLock();
    @GuardedBy("mLk")
    private final SharedPreferences prefs;
    private final Lock lock = new ReentrantLock();

    public static SignInAccountStore getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // The application context is kept because the instance outlives whichever caller
                // first creates it.
                instance = new SignInAccountStore(context.getApplicationContext());
            }
            SignInAccountStore signInAccountStore = instance;
            return signInAccountStore;
        } finally {
            instanceLock.unlock();
        }
    }

    private static String buildKey(String str, String str2) {
        // String.valueOf makes a null argument count as the four characters of "null", matching
        // what append writes; ("googleSignInAccount", "42") gives "googleSignInAccount:42".
        int length = String.valueOf(str).length();
        int length2 = String.valueOf(str2).length();
        StringBuilder stringBuilder = new StringBuilder((length + 1) + length2);
        stringBuilder.append(str);
        stringBuilder.append(":");
        stringBuilder.append(str2);
        return stringBuilder.toString();
    }

    @Nullable
    private final String getStoredString(String str) {
        this.lock.lock();
        try {
            str = this.prefs.getString(str, null);
            return str;
        } finally {
            this.lock.unlock();
        }
    }

    @Nullable
    public GoogleSignInAccount getDefaultSignInAccount() {
        return readAccount(getStoredString("defaultGoogleSignInAccount"));
    }

    @Nullable
    private final GoogleSignInAccount readAccount(String str) {
        // A missing or empty ID, a missing entry, or JSON that D rejects with JSONException all
        // yield null.
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        String key = buildKey("googleSignInAccount", str);

        str = getStoredString(key);
        if (str != null) {
            try {
                return GoogleSignInAccount.D(str);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    private SignInAccountStore(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }
}
