// Stand-in for the Fabric core of Crashlytics (not served by any registry here): the kit type that
// Fabric.with takes, as this app passes a Crashlytics kit to it.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * The library's Kit is generic and declares getVersion, getIdentifier and doInBackground; this
 * stub has only onInitialize.
 */
public abstract class Kit {

    /** Called once by Fabric.with. */
    protected abstract void onInitialize(Context context);
}
