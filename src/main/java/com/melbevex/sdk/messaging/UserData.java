package com.melbevex.sdk.messaging;

/**
 * The data of a messaging user, as decoded from the service.
 */
public interface UserData {
}
