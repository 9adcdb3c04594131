/*
 * Decides which flavor-specific branch runs by comparing the generated BuildConfig.FLAVOR string
 * with fixed keys; the three flags are computed once, when the object loads.
 */
package me.galmevan.app.util.features

import com.medupmessenger.BuildConfig

object FlavorSelector {

    @JvmStatic
    val partnerFlag: Boolean = isFlavor("medupmessenger")

    @JvmStatic
    val communityFlag: Boolean = isFlavor("bukasuara")

    @JvmStatic
    val mainFlagValue: Boolean = isFlavor("galmevan")

    @JvmStatic
    fun runIfPartnerFlavor(action: Action) {
        when (BuildConfig.FLAVOR) {
            "medupmessenger" -> action.run()
        }
    }

    @JvmStatic
    fun <T> resolveByFlavor(chooser: FlavorChooser<T>): T {
        // Only "medupmessenger" takes the partner branch; any other flavor, known or not, takes
        // the default.
        return when (BuildConfig.FLAVOR) {
            "medupmessenger" -> chooser.getPartnerValue()
            else -> chooser.getDefaultValue()
        }
    }

    @JvmStatic
    fun isFlavor(flavor: String): Boolean {
        return BuildConfig.FLAVOR == flavor
    }
}
