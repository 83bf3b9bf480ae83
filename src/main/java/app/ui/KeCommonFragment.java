/*
 * Base fragment that turns server callbacks into UI outcomes. An error becomes an alert through
 * the shared listener. A raw response is treated as an invalid session: the host activity returns
 * result 230 with the user name and message to its caller, then finishes.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.callback.ResponseListener;
import com.brivibex.ket.R;
import log.Logger;
import prefs.PreferenceStore;
import com.brivibex.data.BrokerSession;
import com.brivibex.ket.CustomResponseHandler;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

public class KeCommonFragment extends Fragment implements ResponseListener {

    @Override
    public void onErrorResponse(int error, String message, ExternalModifiers modifiers) {
        Log.d("MYLOG", "KEcommonFragment error: " + modifiers.getModifier("REQUEST_FOR"));
        // Modifiers that print as "{}" hold none. The alert then says "No Data Available" with the
        // error code as its second text.
        if ("{}".equals(modifiers.toString()))
        {
            Logger.log("Could be due to ArrayIndexOutOfBounds. Check for missing value in response");
            ListenerHolder.getInstance().getListener().showAlert( this.getActivity(), "No Data Available", String.valueOf(error), 0);
        } else {
            if (modifiers.getModifier("REQUEST_FOR") != null && !modifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("RESEARCH")) {
                modifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("TALK_LISTING");
            }
            ListenerHolder.getInstance().getListener().showAlert(this.getActivity(), message, String.valueOf(error), 0);
        }
    }

    @Override
    public void onResponse(ResponseParser parser) {
    }

    @Override
    public void onRawResponse(String data, ExternalModifiers modifiers) {
        // REASON is unescaped through StringUtils before being handed back. A missing REASON uses
        // the default timeout text.
        String message = (String) modifiers.getModifier("REASON");
        if(message == null)
            message = "Your session has timed out! Please login again";


        Logger.log("CUSTOMACTIVITY INVALID----SESSION  " + message);

        // Returns early when the fragment is detached, since getActivity() then gives null.
        if (!isAdded())
            return;

        Intent result = new Intent();
        result.putExtra("user_name", BrokerSession.getInstance( getActivity()).getUsername());
        result.putExtra("invalidSessionMessage", StringUtils.unescape(message));
        getActivity().setResult(230,result);
        getActivity().finish();
        // The disclaimer flag is reset after finish() is requested. finish() only schedules the
        // close, so this code still runs.
        PreferenceStore prefs = new PreferenceStore(getActivity());
         prefs.putBoolean("us_disclaimer_key", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomResponseHandler responseHandler = new CustomResponseHandler(this, this.getContext());
        Log.d("MY_LOG","kecommon fragment +oncreateView ");
        return inflater.inflate(R.layout.fragment_ke_common,container, false);

    }
}
