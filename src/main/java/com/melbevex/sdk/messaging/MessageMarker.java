/*
 * Empty marker interface; it declares no members for implementers to supply.
 */
package com.melbevex.sdk.messaging;

public interface MessageMarker {
}
