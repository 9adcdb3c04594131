/*
 * Presenter contract for a live conference. startConference takes the interlocutor number, local
 * and remote video renderer names, and video and autofocus flags; other calls invite users, toggle
 * video or mute, switch camera, message or remove a participant, show history, and end the call.
 */
package me.galmevan.app.call.presenter;

import java.util.List;

import app.chat.Presenter;
import me.galmevan.core.database.model.User;

public interface ConferencePresenter extends Presenter<ConferenceView> {

    String getConferenceName();

    List<User> getParticipants();

    void startConference(final String interlocutorNumber, final String localVideoRenderer, final String remoteVideoRenderer, boolean hasVideo, boolean autoFocus);

    void inviteUsers(String conferenceNumber, List<String> users);

    void setVideoEnabled(boolean videoEnabled);

    void endCall();

    void sendMessage(String userId, String message);

    void toggleMute();

    void switchCamera();

    void showHistory();

    void removeParticipant(String userId);
}
