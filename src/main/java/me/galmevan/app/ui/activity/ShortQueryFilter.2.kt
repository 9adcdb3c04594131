package me.galmevan.app.ui.activity

import io.reactivex.functions.Predicate

/**
 * Passes queries of 0 or 1 characters: "" and "a" pass, "ab" does not.
 */
internal object ShortQueryFilter : Predicate<String> {
    override fun test(t: String): Boolean {
        return t.length <= 1
    }

}
