/*
 * Presenter contract that searches places by latitude, longitude and query text, with a boolean
 * next flag.
 */
package me.galmevan.app.places;

import app.chat.Presenter;

public interface PlacesPresenter extends Presenter<PlacesView> {

    void searchPlaces(double latitude, double longitude, String query, boolean next);

}
