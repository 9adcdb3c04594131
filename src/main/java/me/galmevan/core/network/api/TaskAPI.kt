/*
 * Handles the current user's tasks through Retrofit: filtered listing, fetching one task, creating
 * and updating tasks as multipart forms, changing completion status, deleting, and toggling a
 * checklist item. Every call takes the Authorization header first and returns an RxJava Single.
 * Task writes unwrap the task object from the reply, and deletion unwraps only the removed id.
 */
package me.galmevan.core.network.api

import com.serjltt.moshi.adapters.Wrapped

import io.reactivex.Single

import okhttp3.RequestBody
import okhttp3.MultipartBody

import me.galmevan.core.network.model.request.ChecklistStatusRequest
import me.galmevan.core.network.model.response.ChecklistResponse
import me.galmevan.core.network.model.response.GetTaskResponse
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.TaskResponse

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
import retrofit2.http.QueryMap

interface TaskAPI {
    companion object

    /**
     * The fixed query parameters are always sent, and each entry of options is added as another
     * query parameter under its key.
     */
    @GET("users/me/tasks")
    fun getTasks(
        @Header("Authorization") authorization: String,
        @Query("is_completed") isCompleted: Boolean,
        @Query("page") page:Int,
        @Query("before") before:Long,
        @Query("limit") limit:Int,
        @QueryMap options: Map<String, String>
        ):Single<ListDataResponse<GetTaskResponse>>

    @GET("users/me/tasks/{task_id}")
    fun getTaskByID(
        @Header("Authorization") authorization: String,
        @Path("task_id") taskId: String
    ):Single<GetTaskResponse>

    /**
     * Each list given to a named part is sent as one part per element under the same name, so
     * assignees[] repeats once per id. A null list adds no parts, and the same holds for a null
     * files or images list.
     */
    @Wrapped(path = ["task"])
    @Multipart
    @POST("users/me/tasks")
    fun assignTask(
        @Header("Authorization") authorization: String,
        @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part("assignees[]") assigneesIds: List<String>?,
        @Part("checklists[]") checklists: List<String>?,
        @Part files: List<MultipartBody.Part>?,
        @Part images: List<MultipartBody.Part>?
    ):Single<TaskResponse>

    /**
     * Uses the same PUT URL as updateTaskStatus but sends the full form. Additions and removals go
     * in separate named lists, and any list left null is not sent.
     */
    @Wrapped(path = ["task"])
    @Multipart
    @PUT("users/me/tasks/{task_id}")
    fun updateTask(
        @Header("Authorization") authorization: String,
        @Path("task_id") taskId: String,
        @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part("assignees[]") assigneesIds: List<String>?,
        @Part("deleted_assignees_user_ids[]") deletedAssigneeIds: List<String>?,
        @Part("checklists[]") checklists: List<String>?,
        @Part("deleted_checklists_ids[]") deletedChecklistsIds: List<String>?,
        @Part("updated_checklists_ids[]") updatedChecklistsIds: List<String>?,
        @Part("updated_checklists_texts[]") updatedChecklistsTexts: List<String>?,
        @Part("deleted_attachments_ids[]") deletedAttachmentsIds: List<String>?,
        @Part files: List<MultipartBody.Part>?,
        @Part images: List<MultipartBody.Part>?
    ):Single<TaskResponse>

    /**
     * Sends only the is_completed part, which the caller builds as a RequestBody.
     */
    @Wrapped(path = ["task"])
    @Multipart
    @PUT("users/me/tasks/{task_id}")
    fun updateTaskStatus(
        @Header("Authorization") authorization: String,
        @Path("task_id") taskId: String,
        @Part("is_completed") isCompleted: RequestBody
        ):Single<TaskResponse>

    @Wrapped(path = ["removed_task_id"])
    @DELETE("users/me/tasks/{task_id}")
    fun removeTask(
        @Header("Authorization") authorization: String,
        @Path("task_id") taskId: String
    ):Single<String>

    /**
     * ChecklistStatusRequest is serialized as a JSON body, and the Single emits the object under
     * checklist.
     */
    @Wrapped(path = ["checklist"])
    @PUT("users/me/tasks/{task_id}/checklists/{checklist_id}")
    fun updateChecklistState(
        @Header("Authorization") authorization: String,
        @Path("task_id") taskId: String,
        @Path("checklist_id") checklistId: String,
        @Body body: ChecklistStatusRequest
    ):Single<ChecklistResponse>
}
