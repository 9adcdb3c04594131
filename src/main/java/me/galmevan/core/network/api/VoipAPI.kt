package me.galmevan.core.network.api

import c.k.a.a.ResponsePath

import e.c.z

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
     * key is a required query value, sent through unchanged.
     */
    @GET("melbevex/token")
    fun getVOIPToken(@Header("Authorization") authorization: String,@Query("key") key:String):z<VoxTokenResponse>

    @POST("teams/{team_id}/conferences/{conference_id}/participants")
    @ResponsePath("conference")
    fun addConferenceParticipant(@Header("Authorization") authorization: String,
                  @Path("team_id") teamID: String,
                  @Path("conference_id") conferenceID: String,
                  @Body request: ConferenceRequest):z<ConferenceResponse>

    @POST("teams/{team_id}/conferences")
    @ResponsePath("conference")
    fun startConference(@Header("Authorization") authorization: String,
                                @Path("team_id") teamID: String,
                                @Body request: ConferenceRequest):z<ConferenceResponse>

    @DELETE("teams/{team_id}/conferences/{conference_id}/participants/{user_id}")
    fun deleteConferenceParticipant(@Header("Authorization") authorization: String,
                               @Path("team_id") teamID: String,
                               @Path("conference_id") conferenceID: String,
                               @Path("user_id") userID: String):z<BaseResponse>

    @GET("teams/{team_id}/conferences/{conference_id}")
    @ResponsePath("conference")
    fun getConference(@Header("Authorization") authorization: String,
                               @Path("team_id") teamID: String,
                               @Path("conference_id") conferenceID: String):z<ConferenceResponse>

}
