package me.galmevan.app.util.features

interface FlavorChooser<T> {
    // Partner builds fall back to the default value unless overridden
    fun getPartnerValue(): T = getDefaultValue()

    /**
     * Required. Every build other than the partner one always uses this value.
     */
    fun getDefaultValue(): T
}
