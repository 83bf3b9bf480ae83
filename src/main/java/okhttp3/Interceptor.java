/*
 * An interceptor gets a Chain and returns a Response; the chain's proceed passes a request on and
 * yields its response.
 */
package okhttp3;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Call call();

        Connection connection();

        Response proceed(Request request) throws IOException;

        Request request();
    }
}
