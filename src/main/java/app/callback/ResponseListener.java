/*
 * Callback for request outcomes: a parsed response, the raw response text, or an error code and
 * message, the latter two with modifiers.
 */
package app.callback;

import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;

public interface ResponseListener {
    public void onResponse(ResponseParser response);
    public void onRawResponse(String responseString, ExternalModifiers modifiers);
    public void onErrorResponse(int errorCode, String errorMessage, ExternalModifiers modifiers);
}
