// Stand-in for the Fabric core of Crashlytics (not served by any registry here): only the members this app calls.
// with() starts each kit once, with the application context.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            for (Kit kit : kits) {
                // Kits start here synchronously on the calling thread, whereas Fabric runs each
                // kit's doInBackground on a background executor.
                kit.onInitialize(appContext);
            }
        }
        return singleton;
    }
}
