/*
 * Fetches every bot in one Retrofit GET, with a limit of 100000 fixed in the URL and the
 * authorization header supplied by the caller.
 */
package me.galmevan.core.network.api

import io.reactivex.Flowable

import me.galmevan.core.network.model.response.BotResponse
import me.galmevan.core.network.model.response.ListDataResponse

import retrofit2.http.GET
import retrofit2.http.Header

interface BotAPI {
    @GET("bots?limit=100000")
    fun getAllBots(@Header("Authorization") authorization: String):
            Flowable<ListDataResponse<BotResponse>>
}
