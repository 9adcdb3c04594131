/*
 * Argument and state checks that throw IllegalArgumentException on failure. They are reached
 * through the INSTANCE singleton.
 */
package me.galmevan.core.util;

public final class Preconditions {

  private Preconditions() {
    /** Prevents Instantiation */
  }

  public final <T> T checkNotNull(String message, T value) {
    if (value == null) {
      // The message names the value: "user" becomes "user can not be null". The value is returned,
      // so the check can be used inline.
      throw new IllegalArgumentException(message + " can not be null");
    }
    return value;
  }

  public final void checkState(String state, boolean condition) {
    if (!condition) {
      throw new IllegalArgumentException("state should be: " + state);
    }
  }

  public static final Preconditions INSTANCE = new Preconditions();
}
