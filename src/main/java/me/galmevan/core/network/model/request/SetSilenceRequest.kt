package me.galmevan.core.network.model.request

import c.l.a.e_2

class SetSilenceRequest: UserIDs() {

    /**
     * Adds the silenced flag to what UserIDs carries; it defaults to false.
     */
    @e_2(name = "silenced")
    var isSilent: Boolean = false
}
