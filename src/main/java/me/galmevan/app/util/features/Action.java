/*
 * Declares one operation with no arguments and no result, started through run().
 */
package me.galmevan.app.util.features;

public interface Action {
    void run();
}
