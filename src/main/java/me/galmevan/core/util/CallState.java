/*
 * Four phases of a call, from connecting to disconnected.
 */
package me.galmevan.core.util;

public enum CallState {
  CONNECTING,
  RINGING,
  CONNECTED,
  DISCONNECTED
}
