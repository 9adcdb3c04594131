/*
 * Reads one boolean switch from a Java system property.
 */
package me.galmevan.app.util.config

/**
 * Switches read from the app's settings, which are Java system properties (like the server
 * address, galmevan.server).
 */
object AppConfig {

    private const val OWNER_TOOLS_PROPERTY = "galmevan.ownerTools"

    /**
     * Whether board owners get the owner tools (the add-members entry) in the chat menu. On unless
     * galmevan.ownerTools is set to false.
     */
    @JvmStatic
    fun isOwnerToolsEnabled(): Boolean {
        // A missing property counts as true; any value other than "true" (case ignored), even
        // "yes", turns the tools off.
        return System.getProperty(OWNER_TOOLS_PROPERTY, "true")!!.trim().toBoolean()
    }
}
