/*
 * Unwraps an app list response into its data list, giving an empty list when data is null.
 */
package me.galmevan.core.database.team

import io.reactivex.functions.Function

import me.galmevan.core.database.model.App
import me.galmevan.core.network.model.response.ListDataResponse

internal object AppListExtractor : Function<ListDataResponse<App>, List<App>> {
  override fun apply(response: ListDataResponse<App>): List<App> = response.data ?: emptyList()
}
