/*
 * Subclass of BaseRequest that only forwards the handler and context to its constructor.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

import app.request.BaseRequest;

public class BaseRequestHandler extends BaseRequest {
    public BaseRequestHandler(Handler responseHandler, Context context) {
        super(responseHandler, context);
    }
}
