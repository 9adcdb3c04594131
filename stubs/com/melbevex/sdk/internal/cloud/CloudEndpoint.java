// Stand-in for the call SDK's remote endpoint: the other side of an in-process call, no media streams.
package com.melbevex.sdk.internal.cloud;

import com.melbevex.sdk.call.Endpoint;
import com.melbevex.sdk.call.EndpointListener;

/**
 * The peer of a call, named by its login name.
 */
final class CloudEndpoint implements Endpoint {

    private final String userName;
    private volatile EndpointListener listener;

    CloudEndpoint(String userName) {
        this.userName = userName;
    }

    EndpointListener listener() {
        return listener;
    }

    @Override
    public String getId() {
        return userName;
    }

    @Override
    public String getUsername() {
        return userName;
    }

    @Override
    public String getDisplayName() {
        return CloudRegistry.account(userName);
    }

    @Override
    public String getSipUri() {
        return "sip:" + userName + "@in-process";
    }

    @Override
    public void setEndpointListener(EndpointListener endpointListener) {
        listener = endpointListener;
    }
}
