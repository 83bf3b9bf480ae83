/*
 * Request carrying only the shared parameters from BaseRequest.
 */
package app.request;

import android.content.Context;
import android.os.Handler;

public class PlainRequest extends BaseRequest {

	public PlainRequest(Handler handler, Context context) {
		super(handler, context);
	}

}
