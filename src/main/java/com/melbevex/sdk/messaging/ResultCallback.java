/*
 * Two-way outcome: onSuccess receives the typed result, onError a MessagingError.
 */
package com.melbevex.sdk.messaging;

public interface ResultCallback<T> {

    void onSuccess(T t);

    void onError(MessagingError error);

}
