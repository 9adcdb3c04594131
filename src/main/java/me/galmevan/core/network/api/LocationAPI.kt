/*
 * Searches places near a latitude and longitude with a Retrofit GET against gateway/venues. The
 * Kotlin lng argument is sent under the query name long.
 */
package me.galmevan.core.network.api

import io.reactivex.Flowable

import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.PlaceResponse

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface LocationAPI {
    @GET("gateway/venues")
    fun getPlaces(
        @Header("Authorization") authorization: String,
        @Query("lat") lat:Double,
        @Query("long") lng:Double,
        @Query("query")search:String
    ): Flowable<ListDataResponse<PlaceResponse>>
}
