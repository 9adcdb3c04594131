/*
 * Holds a single integer timer, zero until a caller assigns it.
 */
package me.galmevan.core.network.model.request

class SetSelfDestroy {

    var timer: Int = 0
    constructor()
}
