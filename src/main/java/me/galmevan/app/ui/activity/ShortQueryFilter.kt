/*
 * Lets a query pass only when it has one character or none.
 */
package me.galmevan.app.ui.activity

import io.reactivex.functions.Predicate

object ShortQueryFilter : Predicate<String> {
    override fun test(query: String): Boolean {
        return query.length <= 1
    }
}
