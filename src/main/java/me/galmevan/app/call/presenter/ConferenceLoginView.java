package me.galmevan.app.call.presenter;

import android.util.Pair;

import app.chat.ChatScreen;
import me.galmevan.core.network.model.response.ConferenceResponse;

public interface ConferenceLoginView extends ChatScreen {
    void showProgress();

    void hideProgress();

    /**
     * The pair's first element is the ConferenceResponse and its second is a String.
     */
    void showConferenceInfo(Pair<ConferenceResponse, String> conferenceInfo);

    void showMessage(String message);

    void navigateToConference();

    /** The call is gone before the screen could show it: leave the screen. */
    default void onCallNotFound() {
        hideProgress();
    }

    /** The ringing screen let go of the call, which the call screen takes over to answer it. */
    default void onCallListenerRemoved() {
        navigateToConference();
    }
}
