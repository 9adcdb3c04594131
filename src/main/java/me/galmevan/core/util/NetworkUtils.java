/*
 * Reports whether the device currently has a usable network connection.
 */
package me.galmevan.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

  private NetworkUtils() {

  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm =
        ClipboardUtils.INSTANCE.getConnectivityManager(context);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // When there is no active network, getActiveNetworkInfo gives null, which is read as
    // unavailable.
    return activeNetwork != null && activeNetwork.isAvailable();
  }

  public static final NetworkUtils INSTANCE = new NetworkUtils();
}
