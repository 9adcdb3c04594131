/*
 * Returns the app list unchanged so flattenAsObservable can emit each app separately.
 */
package me.galmevan.core.database.team

import io.reactivex.functions.Function

import me.galmevan.core.database.model.App

internal object AppListIdentity : Function<List<App>, List<App>> {
  override fun apply(it: List<App>): List<App> = it
}
