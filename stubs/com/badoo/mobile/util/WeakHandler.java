// Stand-in for Badoo's WeakHandler (not served by any registry here): only the members this app calls.
// Delegates to an android.os.Handler on the given looper.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

public class WeakHandler {

    private final Handler handler;

    public WeakHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public final boolean post(Runnable runnable) {
        // The queue holds this runnable strongly, unlike Badoo's WeakHandler, which queues only a
        // weakly referencing wrapper.
        return handler.post(runnable);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
