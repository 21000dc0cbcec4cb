package in.ixrofen.ixrofen.app;

import android.app.Application;

import com.a.a.m;
import com.a.a.n;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    private n requestQueue;
    private static MyApplication instance;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public n getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = com.a.a.a.m.a(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(m<T> req) {
        req.a((Object) TAG);
        getRequestQueue().a(req);
    }
}
