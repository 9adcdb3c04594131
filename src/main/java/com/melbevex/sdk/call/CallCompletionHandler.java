package com.melbevex.sdk.call;

/**
 * Interface for asynchronous operations' callback.
 */
public interface CallCompletionHandler {
    /**
     * Called when the asynchronous operation is completed.
     */
    void onComplete();

    /**
     * Called in case of an error in an asynchronous operation.
     * @param e error
     */
    void onFailure(CallException e);
}
