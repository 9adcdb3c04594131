package me.galmevan.core.util.download

/**
 * A download's progress, handed to a message list as the payload of a row change so that only
 * the row's progress is redrawn.
 */
interface DownloadProgress
