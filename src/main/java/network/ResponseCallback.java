package network;

import android.os.Handler;
import android.os.Message;

import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;

import java.util.Hashtable;

/**
 * A request handler that sorts the connection's messages into three callbacks, the way the
 * screens' messageHandler does: codes 1..599 carry a parsed response, 656 is an invalid session,
 * anything else (0 and from 600 up) an error whose obj holds "errorMessage" and
 * "externalModParser".
 */
public abstract class ResponseCallback extends Handler {

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 != 0 && msg.arg1 <= 599) {
            onSuccess((ResponseParser) msg.obj);
            return;
        }
        String description = null;
        ExternalModifiers extras = null;
        if (msg.obj instanceof Hashtable) {
            Hashtable error = (Hashtable) msg.obj;
            description = (String) error.get("errorMessage");
            extras = (ExternalModifiers) error.get("externalModParser");
        }
        if (msg.arg1 == 656) {
            onInvalidSession(description, extras);
        } else {
            onError(msg.arg1, description, extras);
        }
    }

    protected abstract void onSuccess(ResponseParser parser);

    public void onInvalidSession(String description, ExternalModifiers extras) {
    }

    public void onError(int errorCode, String description, ExternalModifiers extras) {
    }
}
