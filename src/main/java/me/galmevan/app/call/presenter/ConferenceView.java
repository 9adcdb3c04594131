package me.galmevan.app.call.presenter;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.User;

/**
 * Screen for a conference call, updated by a ConferencePresenter.
 */
public interface ConferenceView extends ChatScreen {

    void showLoading();

    void showVideoStream(final com.melbevex.sdk.audio.AudioDevice device);

    void hideLoading();

    void setMuteState(final boolean mute);

    void setCameraState(final boolean state);

    void showError(final String error);

    void setSpeakerState(final boolean state);

    void showNotice(String interlocutorName);

    /**
     * showParticipants takes the users who joined; showInvitees takes those invited.
     */
    void showParticipants(List<User> joined);

    void showTitle(String conferenceName);

    void showStatus(String conferenceNumber);

    void showInvitees(List<User> invitees);

    void showCallEnded();

    void showToast(String message);

    void showReconnecting();

    /** The invitation to the conference went out. */
    void showInvitesSent();

    /** The participant list was replaced by a full dump from the conference. */
    void showParticipantsDump();
}
