package com.melbevex.sdk.messaging;

/**
 * Provides the JSON handling of the messaging service.
 */
public interface JsonFactory {
}
