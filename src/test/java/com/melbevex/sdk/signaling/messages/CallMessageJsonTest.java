/*
 * Checks that Gson reads a handleConnectionFailed message's positional params array: element 1
 * becomes the status code and element 2 the reason, while headers stay empty rather than null when
 * the JSON has none.
 */
package com.melbevex.sdk.signaling.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import org.junit.Test;

public class CallMessageJsonTest {

    @Test
    public void connectionFailedReadsCodeAndReasonFromParams() {
        HandleConnectionFailedCallMessage message = new Gson().fromJson(
                "{\"name\":\"handleConnectionFailed\",\"params\":[\"call-1\",486,\"Busy Here\"]}",
                HandleConnectionFailedCallMessage.class);

        assertEquals(486, message.getStatusCode());
        assertEquals("Busy Here", message.getReason());
        assertTrue(message.getHeaders().isEmpty());
    }
}
