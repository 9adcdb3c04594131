/*
 * Passes search queries only when they have at most one character.
 */
package me.galmevan.app.ui.activity

import io.reactivex.functions.Predicate

object ShortQueryPredicate : Predicate<String> {
    override fun test(query: String): Boolean {
        return query.length <= 1
    }
}
