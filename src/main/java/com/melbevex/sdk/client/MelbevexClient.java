package com.melbevex.sdk.client;

import com.melbevex.sdk.call.Call;
import com.melbevex.sdk.call.CallSettings;
import com.melbevex.sdk.call.VideoFlags;

import java.util.List;
import java.util.Map;

/**
 * The MelbevexClient class provides methods for connection, calls placement and statistics.
 */
public interface MelbevexClient {
    /**
     * Disconnect from the Melbevex cloud.
     */
    void disconnect();

    /**
     * Request one time key.
     * @param userName user's name
     * @see MelbevexClient#loginWithOneTimeKey(String, String)
     */
    void requestOneTimeKey(String userName);

    /**
     * Login with Melbevex Cloud credentials.
     * @param userName user's name
     * @param password user's password
     * @see #requestOneTimeKey(String)
     */
    void login(String userName, String password);

    /**
     * Login with access token.
     * @param userName user's name
     * @param accessToken user's access token
     */
    void loginWithAccessToken(String userName, String accessToken);

    /**
     * Login with one time authentication key.
     * @param userName Melbevex application user's name
     * @param hash one time authentication key
     * @see #requestOneTimeKey(String)
     */
    void loginWithOneTimeKey(String userName, String hash);

    /**
     * Refresh access token for logged in user.
     * @param accessToken access token
     */
    void refreshToken(String accessToken);

    /**
     * Register push notification token
     * @param pushToken push token registered
     */
    void registerPushToken(String pushToken);

    /**
     * Unregister push notification token
     * @param userName user's name
     * @param pushToken push token to be unregistered for the specified user
     */
    void unregisterPushToken(String userName, String pushToken);

    /**
     * Make a call
     * @see Call
     * @param number call destination
     * @param callSettings settings of the call
     * @return Call object
     */
    Call call(String number, CallSettings callSettings);

    /**
     * Make call with video flags.
     */
    @Deprecated
    Call callWithVideoFlags(String number, VideoFlags videoFlags, String customData);

    /**
     * Receives the results of login, token refresh and one-time key requests.
     */
    void setClientListener(ClientEventListener listener);

    /**
     * Receives notice when the connection is established, fails or closes.
     */
    void setConnectionListener(ConnectionListener listener);

    /**
     * Sets the listener for incoming calls.
     */
    void setIncomingCallListener(IncomingCallListener listener);

    /**
     * Key-value headers for the client, the same map shape the call methods take.
     */
    void setCustomHeaders(Map<String, String> headers);

    /**
     * Collect statistics data during calls.
     *
     * @param enable - enable or disable statistics collection.
     * @param calls - calls to collect statistics for.
     */
    void setStatisticsEnabled(boolean enable , List<String> calls) throws IllegalStateException;

    /** The method returns current state for the {@link MelbevexClient}.*/
    ClientState getClientState();

    /**
     * Connect to the Melbevex cloud. The result arrives at the ConnectionListener.
     * @param connectivityCheck check the network before connecting
     * @param gateways servers to try instead of the balancer's choice; empty for the default
     * @throws IllegalStateException when the client is not disconnected
     */
    void connect(boolean connectivityCheck, List<String> gateways) throws IllegalStateException;

    /**
     * Hand a push notification of the Melbevex cloud (its data payload) to the client, so the call
     * it announces is delivered once the client is logged in.
     */
    void handlePushNotification(Map<String, String> notification);

    /**
     * Unregister the push notification token of the logged in user.
     */
    void unregisterPushToken(String pushToken);
}
