package me.galmevan.app.util;

/**
 * Represents an empty marker
 */
public interface EmptyMarker {}
