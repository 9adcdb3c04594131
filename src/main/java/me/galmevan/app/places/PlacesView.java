/*
 * Screen contract that shows an empty state, a list of PlaceResponse items, or a single place.
 */
package me.galmevan.app.places;

import app.chat.ChatScreen;

import java.util.List;

import me.galmevan.core.network.model.response.PlaceResponse;

public interface PlacesView extends ChatScreen {

    void showEmptyState();

    void showPlaces(List<PlaceResponse> place);

    void showPlace(PlaceResponse place);
}
