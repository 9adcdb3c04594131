package com.dalnoria.melbevex;

import java.util.Map;

/**
 * <p>Callbacks for MelbeVex events.
 *
 * @see MelbeVexClient
 */
@Deprecated
public interface MelbeVexCallback {

    /** Called if login was failed.
     *
     * @param reason Error that occurred during login.
     */
    @Deprecated
    void onLoginFailed(MelbeVexClient.LoginFailureReason reason);

    /** Called if login was successful.
     *
     * @param One_Time_Login_Key The key that can be used later in {@link MelbeVexClient#loginWithOneTimeKey(String, String) loginWithOneTimeKey} method to log in.
     * @param loginTokensInfo The {@link LoginTokens} structure with the token.
     */
    @Deprecated
    void onLoginSuccessful(String One_Time_Login_Key, LoginTokens loginTokensInfo);

    /** Called after generating one time key in {@link MelbeVexClient#generateOneTimeKey(String, String, boolean) generateOneTimeKey} method.
     *
     * @param One_Time_Login_Key New one time key.
     */
    @Deprecated
    void onOneTimeKeyGenerated(String One_Time_Login_Key);

    /** Called after refreshing the token for {@link MelbeVexClient#refreshtoken(String, String) refreshtoken} method.
     *
     * @param loginTokensInfo Updated structure with the token.
     */
    @Deprecated
    void onRefreshTokenSuccess(LoginTokens loginTokensInfo);

    /** Called when an error occurred during the update of token.
     *
     * @param res Error code, see {@link MelbeVexClient.LoginFailureReason}.
     */
    @Deprecated
    void onRefreshTokenFailed(Integer res);

    /** Called after successful connection with the Melbevex Cloud.
     */
    @Deprecated
    void onConnectionSuccessful();

    /** Called when an error occurred during the connection with the Melbevex Cloud.
     *
     * @param err Error message describing the reason of failure.
     */
    @Deprecated
    void onConnectionFailedWithError(String err);

    /** Called when connection with the Melbevex Cloud is closed.
     */
    @Deprecated
    void onConnectionClosed();

    /** Called when a connection with a callee is established. After this moment call is available and the voice streams can range.
     *
     * @param callID ID of the established call.
     * @param headers Map with the headers transmitted by a callee.
     */
    @Deprecated
    void onCallConnected(String callID, Map<String,String> headers);

    /** Called when incoming call is received.
     *
     * @param callID ID of the incoming call.
     * @param number Number of the caller.
     * @param displayName Display name of the caller.
     * @param video Whether the call is a video call.
     * @param headers Map with the headers transmitted by the caller.
     */
    @Deprecated
    void onIncomingCall(String callID, String number, String displayName, boolean video, Map<String,String> headers);

    /** Called when a callee is pinged successfully for outgoing call.
     *
     * @param callID ID of the call which is ringing.
     * @param headers Map with the headers transmitted by a callee.
     */
    @Deprecated
    void onCallRinging(String callID, Map<String,String> headers);

    /** Called when the call is disconnected by either side.
     *
     * @param callID ID of the disconnected call.
     * @param headers Map with the headers.
     * @param answered Whether the call was answered, or not.
     */
    @Deprecated
    void onCallDisconnected(String callID, Map<String,String> headers, boolean answered);

    /** Called when the call is failed.
     *
     * @param callID ID of the failed call.
     * @param code SIP error code.
     * @param reason String that describes the reason of failure.
     * @param headers Map with the headers transmitted by a callee.
     */
    @Deprecated
    void onCallFailed(String callID, int code, String reason, Map<String,String> headers);

    /** The method is invoked when a callee subscribes to RTP/RTCP streams.
     *
     * @param callID ID of the call.
     */
    @Deprecated
    void onCallAudioStarted(String callID);

    /** Called when a message is received during the call.
     *
     * @param callID Call ID in which the message has been received.
     * @param text    The text of the received message.
     *
     * @see MelbeVexClient#sendMessage(String, String, MelbeVexClient.ErrorMessage, MelbeVexClient.SuccessMessage)
     */
    @Deprecated
    void onMessageReceivedInCall(String callID, String text);

    /** Called when SIPINFO is received during the call.
     *  SIPINFO is a SIP control protocol extension described in RFC 2976.
     *
     * @param callID Call ID in which SIPINFO has been received.
     * @param mimeType The MIME type of the received message, RFC 2046 describes the MIME types.
     * @param body The body of the message.
     * @param headers Map with the headers transmitted by the client.
     *
     * @see MelbeVexClient#sendSIPInfo(String, String, String,  MelbeVexClient.ErrorMessage, MelbeVexClient.SuccessMessage)
     * @see MelbeVexClient#sendMessage(String, String, MelbeVexClient.ErrorMessage, MelbeVexClient.SuccessMessage)
     */
    @Deprecated
    void onSIPInfoReceivedInCall(String callID, String mimeType, String body, Map<String,String> headers);

    /** Called when a call's information is gathered, specifically, information about incoming packets, such as packet loss.
     *
     * @param callID Call ID in which the information has been gathered.
     * @param data The NetworkInfo containing the packet loss percentage.
     *
     * @see NetworkInfo
     */
    @Deprecated
    void onNetStatsReceived(String callID, NetworkInfo data);

    /** Structure with the new tokens which are passed as parameters in the {@link #onLoginSuccessful(String, LoginTokens) onLoginSuccessful} method.
     *
     * @see MelbeVexClient#loginWithAccessToken(String)
     * @see MelbeVexClient#refreshtoken(String, String)
     */
    @Deprecated
    public static class LoginTokens {
        /**
         * Package-private, so only classes in com.dalnoria.melbevex can build tokens; application
         * code receives them in onLoginSuccessful or onRefreshTokenSuccess and reads them through
         * the getters. Each expiry comes before its token, and the two int and two String
         * parameters share types, so swapping a pair still compiles and silently mixes up access
         * and refresh values.
         */
        @Deprecated LoginTokens(int accessTokenTimeExpired, String accessToken, int refreshTokenTimeExpired, String refreshToken) {
            // Values are stored exactly as given, with no null or range check, so a null token or
            // a negative expiry reaches the getters unchanged.
            this.accessTokenTimeExpired = accessTokenTimeExpired;
            this.accessToken = accessToken;
            this.refreshTokenTimeExpired = refreshTokenTimeExpired;
            this.refreshToken = refreshToken;
        }

        /** Returns the token for user authentication with {@link MelbeVexClient#loginWithAccessToken(String) loginWithAccessToken} method.
         *
         * @return The access token to be passed to a client's method.
         */
        @Deprecated public String getAccessToken() {return accessToken;}

        /** Returns the expiry time of the access token for user authentication with {@link MelbeVexClient#loginWithAccessToken(String) loginWithAccessToken} method.
         *
         * @return The access token expiration time, seconds.
         */
        @Deprecated public int getAccessTokenTimeExpired() {return accessTokenTimeExpired;}

        /** Returns the refresh token for user authentication.
         *
         * <p>Can be used in the {@link MelbeVexClient#refreshtoken(String, String) refreshtoken} method.
         *
         * @return The refresh token to be passed to a client's method.
         */
        @Deprecated public String getRefreshToken() {return refreshToken;}

        /** Returns the expiry time of the refresh token for user authentication.
         *
         * @return The refresh token expiry time, seconds.
         */
        @Deprecated public int getRefreshTokenTimeExpired() {return refreshTokenTimeExpired;}

        /**
         * Private fields with no setters: a LoginTokens never changes after construction. An int
         * of seconds multiplied by 1000 in int arithmetic overflows past 2147483 seconds, about
         * 24.8 days, so widen to long before converting to milliseconds.
         */
        private int accessTokenTimeExpired;
        private String accessToken;
        private int refreshTokenTimeExpired;
        private String refreshToken;
    }

    /** The call's network information containing the percent of lost packets. */
    @Deprecated
    class NetworkInfo {
        /**<p>The percentage of packet loss during the call
        *
        */
        @Deprecated
        public Integer  packetLoss;
    }
}
