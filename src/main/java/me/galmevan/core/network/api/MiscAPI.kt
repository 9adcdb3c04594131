/*
 * Asks app-versions about a platform, version, build and client_id, all sent as query parameters.
 * Unlike the other API interfaces, it takes no Authorization header.
 */
package me.galmevan.core.network.api

import io.reactivex.Single

import me.galmevan.core.network.model.response.AppVersionResponse

import retrofit2.http.GET
import retrofit2.http.Query

interface MiscAPI {
    @GET("app-versions")
    fun checkVersion(
        @Query("platform") platform:String,
        @Query("version") version:String,
        @Query("build") build:Int,
        @Query("client_id") client_id:String
    ):Single<AppVersionResponse>
}
