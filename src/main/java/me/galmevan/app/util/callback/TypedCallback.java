/*
 * Declares a generic callback type with no methods of its own.
 */
package me.galmevan.app.util.callback;

public interface TypedCallback<T> {
}
