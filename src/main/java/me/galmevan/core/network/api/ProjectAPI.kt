/*
 * Defines Retrofit endpoints for projects on a team board: paged listing and name search, project
 * details and participants, and creating, updating and removing projects and their posts. Every
 * call takes the Authorization header first and returns an RxJava Single or Flowable. Many
 * responses are narrowed with @Wrapped, so the Single emits one field, such as a Long, a Boolean
 * or a String, instead of a body model. In every signature team_id follows the other path ids,
 * while the URL binds all placeholders by name.
 */
package me.galmevan.core.network.api

import com.serjltt.moshi.adapters.Wrapped

import io.reactivex.Flowable
import io.reactivex.Single

import okhttp3.RequestBody
import okhttp3.MultipartBody

import me.galmevan.core.network.model.request.CreateProjectRequest
import me.galmevan.core.network.model.request.UpdateProjectDetailRequest
import me.galmevan.core.network.model.response.CreateProjectResponse
import me.galmevan.core.network.model.response.GetProjectResponse
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.ProjectMemberResponse
import me.galmevan.core.network.model.response.ProjectPostingResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface ProjectAPI {
    companion object

    /**
     * Retrofit leaves a null limit or before out of the query, while page, an Int, is always sent.
     */
    @GET("teams/{team_id}/boards/{immutable_id}/projects")
    fun getProjects(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") boardId: String,
        @Path("team_id") team_id: String,
        @Query("limit") limit: Long?,
        @Query("before") before: Long?,
        @Query("page") page: Int
    ):Single<ListDataResponse<GetProjectResponse>>

    /**
     * Same GET as getProjects, but filtered by name. limit may be null, and it is then omitted.
     */
    @GET("teams/{team_id}/boards/{immutable_id}/projects")
    fun searchProject(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") boardId: String,
        @Path("team_id") team_id: String,
        @Query("name") name: String,
        @Query("limit") limit: Int?
    ):Single<ListDataResponse<GetProjectResponse>>

    @GET("teams/{team_id}/boards/{immutable_id}/projects/{project_id}")
    fun getProject(
        @Header("Authorization") authorization: String,
        @Path("immutable_id")  immutableId: String,
        @Path("project_id") projectId: String,
        @Path("team_id") team_id: String
    ):Single<GetProjectResponse>

    /**
     * The URL itself fixes limit=100000, and the participants list is taken from under data.
     */
    @Wrapped(path = ["data"])
    @GET("teams/{team_id}/boards/{immutable_id}/projects/{project_id}/participants?limit=100000")
    fun getParticipants(
        @Header("Authorization") authorization: String,
        @Path("immutable_id")  immutableId: String,
        @Path("project_id") projectId: String,
        @Path("team_id") team_id: String
    ):Flowable<List<ProjectMemberResponse>>

    /**
     * The converter serializes CreateProjectRequest as the JSON body, and the whole reply is
     * parsed as CreateProjectResponse.
     */
    @POST("teams/{team_id}/boards/{immutable_id}/projects")
    fun createProject(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") immutableId: String,
        @Body body: CreateProjectRequest,
        @Path("team_id") team_id: String
    ):Single<CreateProjectResponse>

    /**
     * The two-key path reaches into project and then last_modified, so the Single emits only that
     * Long. For a reply whose project holds last_modified 42, it emits 42.
     */
    @Wrapped(path = ["project", "last_modified"])
    @PUT("teams/{team_id}/boards/{immutable_id}/projects/{project_id}")
    fun updateProjectDetail(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") immutableId: String,
        @Path("project_id") projectId: String,
        @Body body: UpdateProjectDetailRequest,
        @Path("team_id") team_id: String
    ):Single<Long>

    /**
     * Emits the Boolean under success rather than a body model. The RequestBody is sent exactly as
     * the caller built it.
     */
    @Wrapped(path = ["success"])
    @POST("teams/{team_id}/boards/{immutable_id}/projects/{project_id}/participants")
    fun addParticipant(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") immutableId: String,
        @Path("project_id") projectId: String,
        @Body body: RequestBody,
        @Path("team_id") team_id: String
    ):Single<Boolean>

    /**
     * removeParticipant, removeProject and removeProjectPosting each reduce the reply to a String:
     * the message text, or for removeProject the removed_project_id.
     */
    @Wrapped(path = ["message"])
    @DELETE("teams/{team_id}/boards/{immutable_id}/projects/{project_id}/participants/{user_id}")
    fun removeParticipant(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") immutableId: String,
        @Path("project_id") projectId: String,
        @Path("user_id") userId: String,
        @Path("team_id") team_id: String
    ):Single<String>

    @Wrapped(path = ["removed_project_id"])
    @DELETE("teams/{team_id}/boards/{immutable_id}/projects/{project_id}")
    fun removeProject(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") immutableId: String,
        @Path("project_id") projectId: String,
        @Path("team_id") team_id: String
    ):Single<String>

    /**
     * limit is a nullable Long and is omitted from the query when null.
     */
    @GET("teams/{team_id}/boards/{immutable_id}/projects/{project_id}/posts")
    fun getProjectPostings(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") immutableId: String,
        @Path("project_id") projectId: String,
        @Path("team_id") team_id: String,
        @Query("limit") limit: Long?
    ):Single<ListDataResponse<ProjectPostingResponse>>

    @GET("teams/{team_id}/boards/{immutable_id}/projects/{project_id}/posts/{post_id}")
    fun getProjectPosting(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") immutableId: String,
        @Path("project_id") projectId: String,
        @Path("post_id") postId: String,
        @Path("team_id") team_id: String
    ):Single<ProjectPostingResponse>

    @Wrapped(path = ["post"])
    @POST("teams/{team_id}/boards/{immutable_id}/projects/{project_id}/posts")
    @Multipart
    fun createProjectPosting(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") immutableId: String,
        @Path("project_id") projectId: String,
        @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part,
        @Part image: MultipartBody.Part,
        @Path("team_id") team_id: String
    ):Single<ProjectPostingResponse>

    /**
     * Same multipart layout as createProjectPosting, with post_id added; the result is the post
     * object under post.
     */
    @Wrapped(path = ["post"])
    @PUT("teams/{team_id}/boards/{immutable_id}/projects/{project_id}/posts/{post_id}")
    @Multipart
    fun updateProjectPosting(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") immutableId: String,
        @Path("project_id") projectId: String,
        @Path("post_id") postId: String,
        @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part,
        @Part image: MultipartBody.Part,
        @Path("team_id") team_id: String
    ):Single<ProjectPostingResponse>

    @Wrapped(path = ["message"])
    @DELETE("teams/{team_id}/boards/{immutable_id}/projects/{project_id}/posts/{post_id}")
    fun removeProjectPosting(
        @Header("Authorization") authorization: String,
        @Path("immutable_id") immutableId: String,
        @Path("project_id") projectId: String,
        @Path("post_id") postId: String,
        @Path("team_id") team_id: String
    ):Single<String>
}
