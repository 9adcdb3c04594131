/*
 * Declares an interface with no methods for implementers to provide.
 */
package com.melbevex.sdk.audio;

public interface AudioCallbacks {
}
