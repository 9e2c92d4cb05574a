/*
 * Handler bound to the given looper that also keeps a reference to the main thread's looper.
 */
package compat;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {
    private final Looper mainLooper;

    public MainHandler(Looper looper) {
        super(looper);
        // Taken at construction regardless of which looper was passed.
        mainLooper = Looper.getMainLooper();
    }

    public MainHandler(Looper looper, Callback callback) {
        super(looper, callback);
        mainLooper = Looper.getMainLooper();
    }
}
