/*
 * Lazily created singleton for the JSON factory interface; the first getInstance call builds the
 * provider, whose constructor creates a Gson object from a default builder.
 */
package com.melbevex.sdk.chat;

import com.google.gson.GsonBuilder;
import com.melbevex.sdk.messaging.JsonFactory;

public class JsonProvider implements JsonFactory {
    private static JsonProvider instance;

    private JsonProvider() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.create();
    }

    public static JsonProvider getInstance() {
        // Each call after the first returns the same cached provider.
        if (instance == null)
            instance = new JsonProvider();
        return instance;
    }
}
