// Stand-in for the call SDK's incoming-call listener (the SDK's core is not served here).
package com.melbevex.sdk.client;

import com.melbevex.sdk.call.Call;

import java.util.Map;

/**
 * Hears calls placed to the logged in user.
 */
public interface IncomingCallListener {

    /**
     * A call arrived; answer or reject it through the Call.
     * @param call the incoming call
     * @param video whether the caller sends video
     * @param headers the caller's headers
     */
    void onIncomingCall(Call call, boolean video, Map<String, String> headers);
}
