/*
 * Reports the previous and latest locations, together with their names, in one call.
 */
package me.galmevan.app.util.location;

import android.location.Location;

public interface LocationCallback {
    void onLocationsChanged(Location prev, Location latest, String prevName, String latestName);
}
