package auth;

import android.content.Context;
import android.os.Handler;

import app.request.RequestParams;

import app.ui.BaseRequestHandler;
import app.ui.AppFlags;

public class OtpRequest extends BaseRequestHandler {

    public OtpRequest(Handler handler, Context context) {
        super(handler, context);
    }

    /**
     * Same as requestOtp except REQUEST_FOR is SUBMIT_OTP and 2FA is "D". Like sendSms, both are
     * sent with send, so a later request never cancels them.
     */
    public void submitOtp(String otpToken) {
        params.setTimeout(586);
        params.add(otpToken);
        params.put("REQUEST_FOR", "SUBMIT_OTP");
        params.put("2FA", "D");
        send(addMigratedFlag(params));
    }

    public RequestParams addMigratedFlag(RequestParams requestParams) {
        requestParams.put("IS_MIGRATED", AppFlags.flag.getValue());
        return requestParams;
    }

    public void requestOtp(String otpToken) {
        params.setTimeout(586);
        params.add(otpToken);
        params.put("REQUEST_FOR", "OTP");
        params.put("2FA", "Y");
        send(addMigratedFlag(params));
    }

    public void sendSms(String otpToken) {
        params.setTimeout(590);
        params.add("TYPE=SEND_SMS");
        params.put("REQUEST_FOR", otpToken);
        send(addMigratedFlag(params));
    }
}
