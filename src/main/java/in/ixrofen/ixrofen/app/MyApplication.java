/*
 * Holds the process-wide application instance and one Volley request queue, which screens reach
 * through getInstance. getRequestQueue builds the queue on first use. addToRequestQueue tags each
 * request and then hands it to that queue.
 */
package in.ixrofen.ixrofen.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    private RequestQueue requestQueue;
    private static MyApplication instance;

    /**
     * Returns null until onCreate has run for the application.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public RequestQueue getRequestQueue() {
        // -Dixrofen.backend=http://127.0.0.1:PORT sends every request to the backend stand-in
        final String backend = System.getProperty("ixrofen.backend");
        // Only the first call decides how the queue is built; once requestQueue is set, later
        // changes to the property have no effect.
        if (requestQueue == null && backend != null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(),
                    new HurlStack(new HurlStack.UrlRewriter() {
                        @Override
                        public String rewriteUrl(String originalUrl) {
                            return originalUrl.replaceFirst("^https?://[^/]+", backend);
                        }
                    }));
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the same tag, so the queue can address all of them together by tag.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
