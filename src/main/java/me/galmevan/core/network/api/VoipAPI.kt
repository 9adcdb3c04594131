/*
 * Declares VoIP calls for Retrofit: fetching a token for a key, and starting, reading and changing
 * team conferences and their participants. The three calls returning ConferenceResponse use
 * Wrapped to parse only the conference object from the reply.
 */
package me.galmevan.core.network.api

import com.serjltt.moshi.adapters.Wrapped

import io.reactivex.Single

import me.galmevan.core.network.model.request.ConferenceRequest
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.ConferenceResponse
import me.galmevan.core.network.model.response.VoxTokenResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VoipAPI {

    /**
     * The key goes in the query string beside the Authorization header; the token reply is parsed
     * whole.
     */
    @GET("melbevex/token")
    fun getVOIPToken(@Header("Authorization") authorization: String,@Query("key") key:String):Single<VoxTokenResponse>

    /**
     * Both team_id and conference_id fill the path, and the body reuses ConferenceRequest like
     * startConference.
     */
    @POST("teams/{team_id}/conferences/{conference_id}/participants")
    @Wrapped(path = ["conference"])
    fun addConferenceParticipant(@Header("Authorization") authorization: String,
                  @Path("team_id") teamID: String,
                  @Path("conference_id") conferenceID: String,
                  @Body request: ConferenceRequest):Single<ConferenceResponse>

    @POST("teams/{team_id}/conferences")
    @Wrapped(path = ["conference"])
    fun startConference(@Header("Authorization") authorization: String,
                                @Path("team_id") teamID: String,
                                @Body request: ConferenceRequest):Single<ConferenceResponse>

    /**
     * Unlike the other conference calls it is not unwrapped, so the reply is read as a plain
     * BaseResponse.
     */
    @DELETE("teams/{team_id}/conferences/{conference_id}/participants/{user_id}")
    fun deleteConferenceParticipant(@Header("Authorization") authorization: String,
                               @Path("team_id") teamID: String,
                               @Path("conference_id") conferenceID: String,
                               @Path("user_id") userID: String):Single<BaseResponse>

    @GET("teams/{team_id}/conferences/{conference_id}")
    @Wrapped(path = ["conference"])
    fun getConference(@Header("Authorization") authorization: String,
                               @Path("team_id") teamID: String,
                               @Path("conference_id") conferenceID: String):Single<ConferenceResponse>

}
