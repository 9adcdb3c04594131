/*
 * Maps ApiService operations onto calls of the injected API interfaces and builds the bodies those
 * calls take: text and file parts through toRequestBody and toFilePart, one-field JSON through
 * toJsonBody, and whole request objects through Moshi. Authenticated calls get their Authorization
 * value from bearerToken, or from bearerTokenFor when the caller names an account. Several board,
 * cast and conference calls read TEAM_ID from sessionStore instead of taking it as an argument.
 * Tokens, team ids and bodies are read or built when a method is called, not when the returned
 * stream is subscribed. Results come back as the API's Rx type, changed only by singleOrError or
 * toObservable.
 */
package app.network.di

import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.collection.ArrayMap
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import me.galmevan.core.clusterws.model.MessageModel
import me.galmevan.core.clusterws.model.RecentChatResponse
import me.galmevan.core.clusterws.model.SearchMessageModel
import me.galmevan.core.database.model.App
import me.galmevan.core.network.api.AttachmentAPI
import me.galmevan.core.network.api.AuthAPI
import me.galmevan.core.network.api.BoardAPI
import me.galmevan.core.network.api.BotAPI
import me.galmevan.core.network.api.CastAPI
import me.galmevan.core.network.api.ChatAPI
import me.galmevan.core.network.api.FileAPI
import me.galmevan.core.network.api.LocationAPI
import me.galmevan.core.network.api.MiscAPI
import me.galmevan.core.network.api.ProjectAPI
import me.galmevan.core.network.api.TaskAPI
import me.galmevan.core.network.api.TeamAPI
import me.galmevan.core.network.api.TranslationAPI
import me.galmevan.core.network.api.UserAPI
import me.galmevan.core.network.api.VoipAPI
import me.galmevan.core.network.model.request.AnnouncementRequest
import me.galmevan.core.network.model.request.ChecklistStatusRequest
import me.galmevan.core.network.model.request.ConferenceRequest
import me.galmevan.core.network.model.request.Emails
import me.galmevan.core.network.model.request.LoginRequest
import me.galmevan.core.network.model.request.SetSilenceRequest
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.TaskRequest
import me.galmevan.core.network.model.request.TranslationRequest
import me.galmevan.core.network.model.request.UpdateAffiliationRequest
import me.galmevan.core.network.model.request.UserIDs
import me.galmevan.core.network.model.request.VerificationRequest
import me.galmevan.core.network.model.response.AnnouncementResponse
import me.galmevan.core.network.model.response.AppVersionResponse
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.BoardMemberResponse
import me.galmevan.core.network.model.response.BoardResponse
import me.galmevan.core.network.model.response.CastResponse
import me.galmevan.core.network.model.response.CastSubsciberResponse
import me.galmevan.core.network.model.response.CheckVerificationResponse
import me.galmevan.core.network.model.response.ChecklistResponse
import me.galmevan.core.network.model.response.ConferenceResponse
import me.galmevan.core.network.model.response.CreateBoardResponse
import me.galmevan.core.network.model.response.CreateCastResponse
import me.galmevan.core.network.model.response.EntityLinkResponse
import me.galmevan.core.network.model.response.FileResponse
import me.galmevan.core.network.model.response.GetAllBoardResponse
import me.galmevan.core.network.model.response.GetAllCastResponse
import me.galmevan.core.network.model.response.GetTaskResponse
import me.galmevan.core.network.model.response.InviteTeamMemberResponse
import me.galmevan.core.network.model.response.InvitedUser
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.LoginResponse
import me.galmevan.core.network.model.response.PlaceResponse
import me.galmevan.core.network.model.response.ReceiptResponse
import me.galmevan.core.network.model.response.Session
import me.galmevan.core.network.model.response.TaskResponse
import me.galmevan.core.network.model.response.TranslationResponse
import me.galmevan.core.network.model.response.UnreadMessageResponse
import me.galmevan.core.network.model.response.UserResponse
import me.galmevan.core.network.model.response.VoxTokenResponse
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.UserSessionManager
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Every field is a val holding an injected collaborator or a constant, so the class keeps no
 * request state of its own between calls. clientKey takes the place of a bearer token on
 * checkVersion, checkTeamID and checkVerificationCode.
 */
class ApiServiceImpl(
    private val authApi: AuthAPI,
    private val teamApi: TeamAPI,
    private val userApi: UserAPI,
    attachmentApi: AttachmentAPI,
    private val locationApi: LocationAPI,
    private val boardApi: BoardAPI,
    botApi: BotAPI,
    private val translationApi: TranslationAPI,
    projectApi: ProjectAPI,
    private val miscApi: MiscAPI,
    private val chatApi: ChatAPI,
    private val taskApi: TaskAPI,
    private val voipApi: VoipAPI,
    private val fileApi: FileAPI,
    private val castApi: CastAPI,
    private val sessionStore: UserSessionManager,
    private val clientKey: String,
    private val moshi: Moshi
) : ApiService {
    /**
     * Media type for bodies serialized with Moshi. It carries no charset, so OkHttp's
     * create(MediaType, String) encodes the text as UTF-8 and appends charset=utf-8 itself, which
     * gives these bodies the same encoding as toJsonBody's.
     */
    private val applicationJson = "application/json"

    /**
     * Turns null and "" into an empty text/plain part, so the field is always sent. For example, a
     * null title is sent as "" rather than left out. A field that must be absent has to be kept
     * out of the map or the argument list instead, as requestUpdateProfile does with email and code.
     */
    private fun toRequestBody(key: String?): RequestBody {
        // TextUtils.isEmpty covers both null and "", so key!! is reached only with a non-empty
        // string; the literal "null" passed for picture removal is non-empty and goes out as those
        // four characters.
        return RequestBody.create(MediaType.parse("text/plain"), if (TextUtils.isEmpty(key))"" else key!!)
    }

    /**
     * Wraps a file as one form-data part named fileKey, with the file's name as the filename and a
     * media type guessed from the path's extension, e.g. /x/photo.jpg gives image/jpeg. An
     * extension MimeTypeMap doesn't know yields "", which MediaType.parse turns into null, so such
     * a part goes without a content type.
     */
    fun toFilePart(fileKey: String?, file: File?): MultipartBody.Part {
        val reqFile = RequestBody.create(
            MediaType.parse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file?.absolutePath ?: "")) ?: ""),
            file
        )
        return MultipartBody.Part.createFormData(fileKey, file?.name ?: "", reqFile)
    }

    /**
     * Reads AUTH_TOKEN from sessionStore on every call instead of caching it, so a token stored
     * later is used by the next request; the value has the form "Bearer <token>".
     */
    fun bearerToken() = "Bearer ${sessionStore.getScopedString("AUTH_TOKEN")}"

    /**
     * Builds the same header from the value stored under userKey, for calls that act for a named
     * account: updateDeviceToken, switchTeam, getSessionById, getVoxToken and getConference.
     */
    fun bearerTokenFor(userKey: String) =
        "Bearer ${sessionStore.getKeyedString(userKey, "AUTH_TOKEN")}"


    /**
     * Builds a one-field JSON object, e.g. toJsonBody("role", "admin") sends {"role":"admin"} and
     * toJsonBody("timer", 30L) sends {"timer":30}; the value goes through JSONObject, so numbers
     * and booleans stay unquoted.
     */
    private fun toJsonBody(key: String, value: Any?): RequestBody =
        RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            JSONObject(ArrayMap<String, Any?>().apply { put(key, value) }).toString()
        )

    override fun requestLogin(loginRequest: LoginRequest): Single<LoginResponse> {
        // Serialized with the injected moshi and sent as one raw JSON body rather than as form
        // parts; no Authorization value is attached.
        return authApi.login(RequestBody.create(MediaType.parse(applicationJson), moshi.adapter(LoginRequest::class.java).toJson(loginRequest)))
    }

    override fun requestSignup(request: SignupRequest, original: File?, thumbnail: File?): Single<LoginResponse> {
        // The overload is chosen on original alone: when original is set, both picture parts are
        // sent and thumbnail is passed through as given; when it is null, the form carries the
        // same text fields and no picture parts. Every text field goes through toRequestBody, so a
        // null teamID is still sent as an empty field.
        return if (original != null){
            authApi.signup(
                toRequestBody(request.userName),
                toRequestBody(request.title),
                toRequestBody(request.summary),
                toFilePart("profile_picture_original", original),
                toFilePart("profile_picture_thumbnail", thumbnail),
                toRequestBody(request.emailAddress),
                toRequestBody(request.teamID),
                toRequestBody(request.verificationCode),
                toRequestBody(request.deviceID),
                toRequestBody(request.deviceName),
                toRequestBody(request.clientID),
                toRequestBody(request.clientSecret)
            )
        }else{
            authApi.signup(
                toRequestBody(request.userName),
                toRequestBody(request.title),
                toRequestBody(request.summary),
                toRequestBody(request.emailAddress),
                toRequestBody(request.teamID),
                toRequestBody(request.verificationCode),
                toRequestBody(request.deviceID),
                toRequestBody(request.deviceName),
                toRequestBody(request.clientID),
                toRequestBody(request.clientSecret)
            )
        }
    }

    override fun checkVersion(platformVersion: String, build: Int): Single<AppVersionResponse> {
        // Sends the fixed platform "android" with the OS version, the build number and clientKey;
        // no user token is attached.
        return miscApi.checkVersion("android", platformVersion, build, clientKey)
    }

    override fun requestLogout(): Single<BaseResponse> {
        return authApi.logout(bearerToken())
    }

    override fun getRecentChats(): Flowable<ListDataResponse<RecentChatResponse>> {
        return chatApi.getRecentChats(bearerToken())
    }

    override fun createTeam(request: SignupRequest, teamName: String?, industry: String?): Single<LoginResponse> {
        // Pictures are uploaded only when both the original and the thumbnail are set on the
        // request. If either is missing, neither is sent; for example, an original without a
        // thumbnail creates the team with no picture parts.
        return if (request.originalProfilePicture != null && request.thumbnailProfilePicture != null){

            // The part names come from TeamAPI.getOriginalKey() and getThumbnailKey(), not from
            // the string literals that signup and updateProfile use.
            teamApi.createTeam(
                toRequestBody(teamName),
                toRequestBody(industry),
                toRequestBody(request.userName),
                toRequestBody(request.emailAddress),
                toRequestBody(request.title),
                toFilePart(TeamAPI.getOriginalKey(), request.originalProfilePicture),
                toFilePart(TeamAPI.getThumbnailKey(), request.thumbnailProfilePicture),
                toRequestBody(request.verificationCode),
                toRequestBody(request.deviceID),
                toRequestBody(request.clientID),
                toRequestBody(request.clientSecret)
            )
        }else{

            teamApi.createTeam(
                toRequestBody(teamName),
                toRequestBody(industry),
                toRequestBody(request.userName),
                toRequestBody(request.emailAddress),
                toRequestBody(request.title),
                toRequestBody(request.verificationCode),
                toRequestBody(request.deviceID),
                toRequestBody(request.clientID),
                toRequestBody(request.clientSecret)
            )
        }

    }

    override fun updateDeviceToken(user: String, deviceToken: String?, token: String?): Single<BaseResponse> {

        // Sends {"device_token": deviceToken} under the token stored for user; the token argument
        // is handed to the API unchanged, separate from the Authorization value.
        return authApi.updateDeviceToken(
            bearerTokenFor(user),
            token,
            toJsonBody("device_token", deviceToken)
        )
    }

    /**
     * A refreshed push token goes to the session the same way as in updateDeviceToken.
     */
    override fun sendPushToken(user: String, deviceToken: String?, token: String?): Single<BaseResponse> {
        return updateDeviceToken(user, deviceToken, token)
    }

    override fun requestVerification(request: VerificationRequest): Single<BaseResponse> {

        // Serialized with the injected moshi in the same way as requestLogin, and sent without a
        // user token.
        return authApi.requestCode(
            RequestBody.create(MediaType.parse(applicationJson), moshi.adapter(VerificationRequest::class.java).toJson(request))
        )
    }

    override fun checkTeamID(teamId: String): Single<BaseResponse> {
        // Checks a team id with clientKey only; no bearer token is attached.
        return teamApi.checkTeamID(teamId, clientKey)
    }

    override fun inviteTeamMembers(teamId: String, emails: List<String>): Single<InviteTeamMemberResponse> {
        // The addresses are wrapped in an Emails object and passed to the API as that object, so
        // their serialization is not done here.
        return teamApi.inviteTeamMembers(bearerToken(), teamId, Emails(emails))
    }

    override fun requestInvitedMembers(teamId: String): Single<ListDataResponse<InvitedUser?>> {
        // singleOrError turns the API's stream into a Single. It fails with NoSuchElementException
        // if the stream completes without an item, and with IllegalArgumentException if it emits
        // more than one.
        return teamApi.getInvitedUsers(bearerToken(), teamId).singleOrError()
    }

    override fun cancelInvitedTeamMember(teamId: String, userId: String): Single<InviteTeamMemberResponse> {
        return teamApi.cancelInvitedTeamMembers(bearerToken(), teamId, userId)
    }

    override fun requestListApps(teamId: String): Single<ListDataResponse<App?>> {
        // Narrowed to a Single as in requestInvitedMembers, with the same errors on zero or
        // several items; fetchApps does the same against getInstalledApps.
        return teamApi.getTeamApps(bearerToken(), teamId).singleOrError()
    }

    override fun fetchApps(teamId: String): Single<ListDataResponse<App?>> {
        return teamApi.getInstalledApps(bearerToken(), teamId).singleOrError()
    }

    override fun requestListMembers(
        teamId: String,
        page: Int,
        limit: Int,
        affiliation: String?,
        silent: Boolean?,
        asc: Boolean?
    ): Single<ListDataResponse<UserResponse>> {
        // A null affiliation is sent as "" rather than dropped, while silent and asc pass through
        // as nullable values. The API takes affiliation before limit, the reverse of this method's
        // parameter order.
        return teamApi.getTeamMembers(bearerToken(), teamId, page, affiliation ?: "", limit, silent, asc).singleOrError()
    }

    override fun assignTeamAdmin(teamId: String, userId: String): Single<BaseResponse> {
        return teamApi.assignTeamAdmin(bearerToken(), teamId, userId, toJsonBody("role", "admin"))
    }

    override fun requestUpdateCredentials(code: String?): Single<LoginResponse> {
        // This is a one-entry multipart map. A null code is still sent, as an empty field, because
        // toRequestBody never returns null.
        val hashMap: HashMap<String, RequestBody> = hashMapOf()
        // The part name comes from UserAPI.getNewCodeKey() rather than a literal string.
        hashMap[UserAPI.getNewCodeKey()] = toRequestBody(code)

        return userApi.updateCode(bearerToken(), hashMap)
    }

    override fun requestUpdateProfile(
        request: SignupRequest,
        original: File?,
        thumbnail: File?,
        removePicture: Boolean
    ): Single<LoginResponse> {
        // The fields go into a map so that optional ones can be left out: name, email and code are
        // added only when non-null, while title and summary are always sent and become "" when
        // null. For example, a request with userName "x" and null title and summary sends name=x,
        // title="" and summary="".
        val hashMap: HashMap<String, RequestBody?> = HashMap()

        request.userName?.let { hashMap["name"] = toRequestBody(request.userName) }
        hashMap["title"] = toRequestBody(request.title)
        hashMap["summary"] = toRequestBody(request.summary)


        if (request.emailAddress != null)
            hashMap["email"] = toRequestBody(request.emailAddress)
        if (request.verificationCode != null)
            hashMap["code"] = toRequestBody(request.verificationCode)
        // removePicture takes precedence over any files: profile_picture is set to the text "null"
        // and no file parts are uploaded, even when both files are given.
        return if (removePicture) {
            hashMap["profile_picture"] = toRequestBody("null")
            authApi.updateProfile(bearerToken(), hashMap)
        }else if (original != null && thumbnail != null){
            // A new picture is uploaded only when both files exist. With only one of them, the
            // else branch sends the text fields and no picture parts.
            authApi.updateProfile(
                bearerToken(),
                hashMap,
                toFilePart("profile_picture_original", original),
                toFilePart("profile_picture_thumbnail", thumbnail)
            )
        } else {
            authApi.updateProfile(bearerToken(), hashMap)
        }
    }

    /**
     * Changes the account's e-mail address, sent with its verification code, through the same
     * users/me call as requestUpdateProfile. Unlike there, only the fields set on the request are
     * sent, so the name, title and summary stored on the server stay as they are. removePicture and
     * the two files are handled as in requestUpdateProfile.
     */
    override fun requestUpdatePhone(
        request: SignupRequest,
        original: File?,
        thumbnail: File?,
        removePicture: Boolean
    ): Single<LoginResponse> {
        val hashMap: HashMap<String, RequestBody?> = HashMap()
        // A value of "" counts as set here: it passes the null check and goes out as an empty
        // field, whereas null leaves the key out of the map.
        mapOf(
            "name" to request.userName,
            "title" to request.title,
            "summary" to request.summary,
            "email" to request.emailAddress,
            "code" to request.verificationCode
        ).forEach { (key, value) -> if (value != null) hashMap[key] = toRequestBody(value) }
        if (removePicture) hashMap["profile_picture"] = toRequestBody("null")
        // The !removePicture guard keeps files from going out alongside the "null" marker. When
        // removePicture is true, the map already holds profile_picture and the plain update
        // overload is used.
        return if (!removePicture && original != null && thumbnail != null) {
            authApi.updateProfile(
                bearerToken(),
                hashMap,
                toFilePart("profile_picture_original", original),
                toFilePart("profile_picture_thumbnail", thumbnail)
            )
        } else {
            authApi.updateProfile(bearerToken(), hashMap)
        }
    }

    /**
     * Registers the device on the session of the account userId (the first sync passes the
     * device's push token here): {"device_token": teamCode}, using that account's token.
     */
    override fun switchTeam(userId: String, teamCode: String?, sessionId: String?): Single<BaseResponse> {
        // teamCode goes into the JSON body and sessionId goes where updateDeviceToken passes its
        // token argument, so this sends the same request as updateDeviceToken(userId, teamCode,
        // sessionId).
        return authApi.updateDeviceToken(bearerTokenFor(userId), sessionId, toJsonBody("device_token", teamCode))
    }

    override fun updateTeamName(teamId: String, teamName: String?): Single<BaseResponse> {
        return teamApi.updateTeam(bearerToken(), teamId, toJsonBody("name", teamName))
    }

    override fun checkVerificationCode(
        phoneNo: String?,
        emailAddress: String?,
        code: String?,
        deviceId: String?
    ): Single<CheckVerificationResponse> {
        // Sends the phone number, e-mail address, code and clientKey without a user token.
        return authApi.checkVerificationCode(phoneNo, emailAddress, code, clientKey)
    }

    override fun createBoard(teamId: String?, name: String, desc: String, removePicture: Boolean, thumbnail: File?, original: File?, uniqueID: String?): Single<CreateBoardResponse> {
        // As in requestSignup, the branch depends on original only and thumbnail is passed through
        // as given. removePicture travels as the text "true" or "false", and uniqueID is handed to
        // the API as a plain String rather than as a form part.
        return if (original != null){
            boardApi.createBoard(
                bearerToken(),
                toRequestBody(teamId),
                toFilePart("display_picture_original", original),
                toFilePart("display_picture_thumbnail", thumbnail),

                toRequestBody(name),
                toRequestBody(desc),
                toRequestBody(removePicture.toString()), uniqueID
            )
        } else {
            boardApi.createBoard(
                bearerToken(),
                toRequestBody(teamId),
                toRequestBody(name),
                toRequestBody(desc),
                toRequestBody(removePicture.toString()),uniqueID
            )
        }
    }

    override fun addMembers(boardId: String?, userIds: ArrayList<String>, teamId: String?): Flowable<ListDataResponse<BoardMemberResponse>> {
        // The ids are set on a UserIDs object and serialized with the injected moshi into a JSON
        // body; teamId is passed beside it as a separate argument.
        return boardApi.addMembers(
            bearerToken(),
            boardId,
            RequestBody.create(MediaType.parse(applicationJson), moshi.adapter(UserIDs::class.java).toJson(UserIDs().apply { this.userIDs = userIds })),
            teamId
        )
    }

    override fun getMembers(
        teamId: String?,
        id: String?,
        boardId: String?,
        member: String?,
        silent: Boolean?,
        since: Int,
        page: Int
    ): Flowable<ListDataResponse<BoardMemberResponse>> {
        return boardApi.getMembers(bearerToken(), boardId, id, teamId, member, silent, since, page)
    }

    override fun getNonBoardMembers(boardId: String?, page: Int, limit: Int, search: String?): Flowable<ListDataResponse<BoardMemberResponse>> {
        // The team id is not a parameter here. It is read from TEAM_ID in sessionStore at call
        // time, so the query follows whichever team id the store holds at that moment.
        return boardApi.getNonBoardMember(bearerToken(), sessionStore.getScopedString("TEAM_ID"), boardId, page, limit, search)
    }

    override fun setSilenceMembers(boardId: String?, userIDs: ArrayList<String>, silent: Boolean, teamId: String?): Flowable<ListDataResponse<BoardMemberResponse>> {
        // The whole list gets one silent flag in a single SetSilenceRequest, so silencing some
        // users and unsilencing others takes two calls.
        return boardApi.setSilenceMember(
            bearerToken(),
            boardId,
            RequestBody.create(MediaType.parse(applicationJson), moshi.adapter(SetSilenceRequest::class.java).toJson(SetSilenceRequest().apply {
                this.userIDs = userIDs
                this.isSilent = silent
            })),
            teamId)
    }

    override fun removeMember(boardId: String?, userId: String?, teamId: String?): Single<BaseResponse> {
        return boardApi.removeMember(bearerToken(), boardId, userId, teamId)
    }

    override fun removeTeamMember(boardId: String, teamId: String, userID: String): Single<BaseResponse> {
        timber.log.Timber.e("ADMIN ID: $userID")
        return teamApi.removeMembers(bearerToken(), boardId, teamId, userID)
    }

    override fun assignAdmin(boardId: String?, userId: String?, teamId: String?): Single<BaseResponse> {
        // Makes the user an owner by sending {"affiliation":"owner"}. updateBoardSen, by contrast,
        // takes the affiliation from its caller and reads the team from the session.
        return boardApi.assignAdmin(bearerToken(), boardId, userId, toJsonBody("affiliation", "owner"), teamId)
    }

    override fun updateBoardSen(boardId: String?, affiliation: String?): Single<BaseResponse> {
        return boardApi.updateBoardSenders(bearerToken(), sessionStore.getScopedString("TEAM_ID"), boardId, toJsonBody("affiliation", affiliation))
    }

    override fun getBoards(teamId: String?, filter: Int, member: Int, search: String?): Flowable<ListDataResponse<GetAllBoardResponse>> {
        return boardApi.getBoards(bearerToken(), teamId, filter, member, search)
    }

    override fun getPublicBoards(teamId: String?, filter: Int, member: Int, search: String?): Flowable<ListDataResponse<GetAllBoardResponse>> {
        return boardApi.getPublicBoards(bearerToken(), teamId, filter, member, search)
    }

    override fun getBoardById(boardId: String?, teamId: String?): Single<GetAllBoardResponse> {
        return boardApi.getBoardById(bearerToken(), boardId, teamId)
    }

    override fun deleteBoard(teamId: String?, boardID: String?): Single<BaseResponse> {
        // The API takes the board id before the team id, the reverse of this method's parameters.
        return boardApi.deleteBoard(bearerToken(), boardID, teamId)
    }

    override fun updateBoard(
        boardID: String?,
        name: String?,
        desc: String?,
        thumbnail: File?,
        original: File?,
        removePicture: Boolean,
        teamId: String?
    ): Single<BaseResponse> {
        val hashMap: HashMap<String, RequestBody?> = hashMapOf()
        // name and desc are always part of the map, with null sent as an empty field, so every
        // board update carries both.
        hashMap["name"] = toRequestBody(name)
        hashMap["desc"] = toRequestBody(desc)


        // There are three outcomes. removePicture sends display_picture as the text "null" with no
        // files. Otherwise a null thumbnail means no picture parts, even when original is set.
        // Otherwise both parts are sent, with original passed through as given.
        return if (removePicture) {
            hashMap["display_picture"] = toRequestBody("null")
            boardApi.updateBoard(bearerToken(), boardID, hashMap, teamId)
        } else if (thumbnail == null) {
            boardApi.updateBoard(bearerToken(), boardID, hashMap, teamId)
        } else {
            boardApi.updateBoard(
                bearerToken(),
                boardID,
                hashMap,
                toFilePart("display_picture_original", original),
                toFilePart("display_picture_thumbnail", thumbnail),
                teamId
            )
        }
    }

    override fun getUserProfile(userId: String): Single<UserResponse> {
        return userApi.getUserProfile(bearerToken(), userId)
    }

    override fun joinBoardByLink(link: String?): Single<BoardResponse> {
        return boardApi.joinBoardByLink(bearerToken(), link)
    }

    override fun checkBoardByLink(link: String?): Single<BoardResponse> {
        return boardApi.checkBoardByLink(bearerToken(), link)
    }

    override fun joinPublicBoard(boardId: String?, teamId: String?): Single<BoardResponse> {
        return boardApi.joinPublicBoard(bearerToken(), boardId, teamId)
    }

    override fun getBoardLink(boardId: String?, teamId: String?): Single<EntityLinkResponse> {
        return boardApi.getBoardLink(bearerToken(), boardId, teamId)
    }

    override fun revokeBoardLink(boardId: String?, teamId: String?): Single<BaseResponse> {
        return boardApi.revokeBoardLink(bearerToken(), boardId, teamId)
    }

    override fun leaveBoard(boardId: String?, teamId: String?): Single<BaseResponse> {
        return boardApi.leaveBoard(bearerToken(), boardId, teamId)
    }

    override fun fullTranslate(text: String?, outputLang: String, inputLang: String): Single<TranslationResponse> {
        // an empty text is sent with the two-argument request
        return if (text.isNullOrEmpty()){
            translationApi.fullTranslate(bearerToken(), TranslationRequest(outputLang, inputLang))
        } else
            translationApi.fullTranslate(bearerToken(), TranslationRequest(outputLang, inputLang, text))
    }

    override fun createBoardAnnouncement(
        boardId: String?,
        annType: Int,
        messageId: String?,
        messageServerID: String?,
        announcerUserID: String?,
        txt: String?,
        thumbnail: String?
    ): Single<AnnouncementResponse> {

        // createPersonalAnnouncement and createCastAnnouncement copy the same six arguments into
        // an AnnouncementRequest in the same way.
        val request = AnnouncementRequest()
        request.type = annType
        request.messageID = messageId
        request.messageServerID = messageServerID
        request.announcerUserID = announcerUserID
        request.text = txt
        request.thumbnail = thumbnail

        // Serialized with a Moshi built on each call with KotlinJsonAdapterFactory, not with the
        // injected moshi that createPersonalAnnouncement uses. The output therefore follows that
        // factory's reflection-based Kotlin rules, whatever the injected instance is configured
        // with.
        val body = RequestBody.create(
            MediaType.parse(applicationJson),
            Moshi.Builder().apply {
                add(KotlinJsonAdapterFactory())
            }.build().adapter(AnnouncementRequest::class.java).toJson(request)
        )
        // The team id comes from TEAM_ID in the session, as in getBoardAnnouncements and
        // deleteBoardAnnouncement.
        return boardApi.createAnnouncement(bearerToken(), sessionStore.getScopedString("TEAM_ID"), boardId, body)
    }

    override fun getBoardAnnouncements(boardId: String?, limit: Int): Flowable<ListDataResponse<AnnouncementResponse>> {
        return boardApi.getAnnouncements(bearerToken(), sessionStore.getScopedString("TEAM_ID"), boardId, limit)
    }

    override fun deleteBoardAnnouncement(boardId: String?, announcementID: String): Single<BaseResponse> {

        return boardApi.deleteAnnouncement(bearerToken(), sessionStore.getScopedString("TEAM_ID"), boardId, announcementID)
    }

    override fun createPersonalAnnouncement(
        chatId: String,
        annType: Int,
        messageId: String?,
        messageServerID: String?,
        announcerUserID: String?,
        txt: String?,
        thumbnail: String?
    ): Single<AnnouncementResponse> {
        val request = AnnouncementRequest()
        request.type = annType
        request.messageID = messageId
        request.messageServerID = messageServerID
        request.announcerUserID = announcerUserID
        request.text = txt
        request.thumbnail = thumbnail

        val body = RequestBody.create(
            MediaType.parse(applicationJson),
            moshi.adapter(AnnouncementRequest::class.java).toJson(request)
        )
        return chatApi.createAnnouncement(bearerToken(), chatId, body)
    }

    override fun getPersonalAnnouncements(chatId: String, limit: Int): Flowable<ListDataResponse<AnnouncementResponse>> {
        return chatApi.getAnnouncements(bearerToken(), chatId, limit)
    }

    override fun deletePersonalAnnouncement(chatId: String, announcementID: String): Single<BaseResponse> {
        return chatApi.deleteAnnouncement(bearerToken(), chatId, announcementID)
    }

    override fun getUnreadMessageStatus(chatIDs: List<String>?): Single<List<UnreadMessageResponse>> {
        // Precondition: chatIDs must not be null, because the !! throws NullPointerException
        // before any request is made.
        return chatApi.getUnreadMessageStatus(bearerToken(), StringUtils.join(chatIDs!!, ","))
    }

    override fun createCast(
        teamId: String?,
        name: String?,
        desc: String?,
        thumbnail: File?,
        original: File?,
        uniqueID: String
    ): Single<CreateCastResponse> {
        // The branch depends on original only, as in createBoard. Here name comes before the
        // picture parts in the argument list, and the no-picture path also writes an error-level
        // Timber line.
        return if (original != null){
            castApi.createCast(
                bearerToken(),
                toRequestBody(teamId),
                toRequestBody(name),
                toFilePart("display_picture_original", original),
                toFilePart("display_picture_thumbnail", thumbnail),
                toRequestBody(desc),
                uniqueID
            )
        } else {
            timber.log.Timber.e("CALL CREATE CAST API")

            castApi.createCast(
                bearerToken(),
                toRequestBody(teamId),
                toRequestBody(name),
                toRequestBody(desc),
                uniqueID
            )
        }
    }

    override fun getCasts(teamId: String, filter: Int, member: Int, desc: String
    ): Observable<List<GetAllCastResponse>> {
        // The API's stream is adapted with toObservable so that the method can return an
        // Observable.
        return castApi.getCasts(
            bearerToken(),
            teamId,
            filter,
            member,
            desc
        ).toObservable()
    }

    override fun getSubscribedCasts(): Flowable<List<GetAllCastResponse>> {
        return castApi.getSubscribedCasts(bearerToken(), 90000000)
    }

    override fun getCastById(castId: String, teamId: String): Single<GetAllCastResponse> {
        return castApi.getCastById(
            bearerToken(),
            castId,
            teamId
        )
    }

    override fun getSubscribers(
        teamID: String,
        castId: String,
        status: Int,
        page: Int,
        since: String,
        affiliation: String
    ): Flowable<List<CastSubsciberResponse>> {
        return castApi.getSubscribers(
            bearerToken(),
            teamID,
            castId,
            status,
            page,
            since,
            affiliation
        )
    }

    override fun deleteCast(teamID: String, castId: String): Single<BaseResponse> {
        return castApi.deleteCast(
            bearerToken(),
            teamID,
            castId
        )
    }

    override fun updateAffiliation(castId: String, userIds: List<String>, affiliation: String, teamId: String): Single<BaseResponse> {
        // userIds and affiliation are set on one UpdateAffiliationRequest, so every listed user
        // gets the same affiliation in a single request.
        return castApi.updateAffiliation(
            bearerToken(),
            castId,
            teamId,
            UpdateAffiliationRequest().apply {
                userIDs = userIds
                this.affiliation = affiliation
            }
        )
    }

    override fun getCastLink(casrtID: String, teamId: String): Single<EntityLinkResponse> {
        return castApi.getCastLink(
            bearerToken(),
            casrtID,
            teamId
        )
    }

    override fun revokeCastLink(casrtID: String, teamId: String): Single<BaseResponse> {
        return castApi.revokeCastLink(
            bearerToken(),
            casrtID,
            teamId
        )
    }

    override fun unsubscribeCast(casrtID: String, teamId: String): Single<BaseResponse> {
        return castApi.unsubscribeCast(
            bearerToken(),
            casrtID,
            teamId
        )
    }

    override fun updateCast(
        castId: String,
        name: String?,
        desc: String?,
        thumbnail: File?,
        original: File?,
        removePicture: Boolean,
        teamId: String
    ): Single<BaseResponse> {
        // Unlike updateBoard, this map's values are non-null, which toRequestBody always
        // satisfies. name and desc are always sent, with null sent as "".
        val hashMap = HashMap<String, RequestBody>()
        hashMap["name"] = toRequestBody(name)
        hashMap["desc"] = toRequestBody(desc)


        // This follows the same three-way choice as updateBoard: removal sends display_picture
        // "null", a null thumbnail sends only name and desc, and otherwise both picture parts go
        // with original as given.
        return if (removePicture){
            hashMap["display_picture"] = toRequestBody("null")
            castApi.updateCast(bearerToken(), castId, hashMap, teamId)
        }else{
            if (thumbnail == null){
                castApi.updateCast(
                    bearerToken(),
                    castId,
                    hashMap,
                    teamId
                )
            } else {
                castApi.updateCast(
                    bearerToken(),
                    castId,
                    hashMap,
                    toFilePart("display_picture_original", original),
                    toFilePart("display_picture_thumbnail", thumbnail),
                    teamId
                )
            }
        }
    }

    override fun subscribeCast(suid: String,teamId: String): Single<CastResponse> {
        return castApi.subscribeCast(
            bearerToken(),
            suid,
            teamId
        )
    }

    override fun checkCastByLink(link: String): Single<CastResponse> {
        return castApi.checkCastByLink(bearerToken(), link)
    }

    override fun createCastAnnouncement(castId: String, annType: Int, messageId: String?, messageServerID: String?, announcerUserID: String?, txt: String?, thumbnail: String?): Single<AnnouncementResponse> {
        val request = AnnouncementRequest()
        request.type = annType
        request.messageID = messageId
        request.messageServerID = messageServerID
        request.announcerUserID = announcerUserID
        request.text = txt
        request.thumbnail = thumbnail

        // Built in the same way as createBoardAnnouncement, including the per-call Moshi with
        // KotlinJsonAdapterFactory; the team id is read from the session at call time.
        val body = RequestBody.create(
            MediaType.parse(applicationJson),
            Moshi.Builder().apply {
                add(KotlinJsonAdapterFactory())
            }.build().adapter(AnnouncementRequest::class.java).toJson(request)
        )
        return castApi.createAnnouncement(bearerToken(), sessionStore.getScopedString("TEAM_ID"), castId, body)
    }

    override fun getCastAnnouncements(castId: String, limit: Int): Observable<ListDataResponse<AnnouncementResponse>> {
        // toObservable adapts the API's stream, and the team id is read from TEAM_ID in the
        // session.
        return castApi.getAnnouncements(bearerToken(),sessionStore.getScopedString("TEAM_ID"), castId, limit).toObservable()
    }

    override fun deleteCastAnnouncement(casrtId: String, announcementID: String): Single<BaseResponse> {
        return castApi.deleteAnnouncement(bearerToken(),sessionStore.getScopedString("TEAM_ID"), casrtId, announcementID)
    }

    override fun getSessionById(userId: String, sessionID: String?): Single<Session> {
        // Uses the token stored for userId, so the session lookup runs under that account rather
        // than under the one bearerToken reads.
        return authApi.getSessionById(bearerTokenFor(userId), sessionID)
    }

    override fun getPlaces(latitude: Double, longitude: Double, search: String): Flowable<ListDataResponse<PlaceResponse>> {
        return locationApi.getPlaces(bearerToken(), latitude, longitude, search)
    }

    override fun getChatMessages(chatID: String, start: String, end: String): Flowable<List<MessageModel>> {
        return chatApi.getConversationMedia(bearerToken(), chatID, start, end)
    }

    override fun searchMessage(chatID: String, search: String): Single<ListDataResponse<SearchMessageModel>> {
        // The API takes the search text before the chat id, the reverse of this method's
        // parameters.
        return chatApi.searchMessage(bearerToken(), search, chatID)
    }

    override fun getReadReceipts(msgUID: String): Single<ListDataResponse<ReceiptResponse>> {
        return chatApi.getReadReceipts(bearerToken(), msgUID)
    }

    override fun assignTask(
        request: TaskRequest,
        attachments: List<File>,
        thumbnails: List<File>
    ): Single<TaskResponse> {
        // Each file becomes its own part, and every part shares the name "attachments" (thumbnails
        // use "attachments_thumb"). Parts keep list order, e.g. files [a.pdf, b.png] give two
        // attachments parts, a first and then b; an empty list sends no parts of that kind.
        val attachmentParts: MutableList<MultipartBody.Part> = mutableListOf()
        attachments.forEach {
            attachmentParts.add(toFilePart("attachments", it))
        }

        val attachmntThumbParts: MutableList<MultipartBody.Part> = mutableListOf()
        thumbnails.forEach {
            attachmntThumbParts.add(toFilePart("attachments_thumb", it))
        }

        val arrayMap = ArrayMap<String, RequestBody>()
        // title and desc go through toRequestBody, so null becomes an empty field, while dueDate
        // and priority are sent as their toString text.
        arrayMap["title"] = toRequestBody(request.title)
        arrayMap["desc"] = toRequestBody(request.desc)
        arrayMap["due_date"] = toRequestBody(request.dueDate.toString())
        arrayMap["priority"] = toRequestBody(request.priority.toString())
        // filterNotNull drops null ids before the copy, e.g. assignees [u1, null, u2] are sent as
        // [u1, u2]; checklists are filtered the same way.
        val assignees = ArrayList<String>(request.assignees.filterNotNull())
        val checklists = ArrayList<String>(request.checklists.filterNotNull())

        // The text fields travel in the map, while the id lists and file parts are passed to the
        // API as separate arguments.
        return taskApi.assignTask(
            bearerToken(),
            arrayMap,
            assignees,
            checklists,
            attachmentParts,
            attachmntThumbParts
        )
    }

    override fun updateTask(
        TaskId: String,
        request: TaskRequest,
        attachments: List<File>,
        thumbnails: List<File>
    ): Single<TaskResponse> {
        // Parts and text fields are built exactly as in assignTask; the extra lists below carry
        // removals and edits.
        val attachmentParts: MutableList<MultipartBody.Part> = mutableListOf()
        attachments.forEach {
            attachmentParts.add(toFilePart("attachments", it))
        }

        val attachmntThumbParts: MutableList<MultipartBody.Part> = mutableListOf()
        thumbnails.forEach {
            attachmntThumbParts.add(toFilePart("attachments_thumb", it))
        }

        val arrayMap = ArrayMap<String, RequestBody>()
        arrayMap["title"] = toRequestBody(request.title)
        arrayMap["desc"] = toRequestBody(request.desc)
        arrayMap["due_date"] = toRequestBody(request.dueDate.toString())
        arrayMap["priority"] = toRequestBody(request.priority.toString())
        // Every id and text list is stripped of nulls in the same way, e.g. deletedAttachmentIDs
        // [f1, null] becomes [f1]; that list is passed as the attachmentIds argument.
        val assignees = ArrayList<String>(request.assignees.filterNotNull())
        val deletedAssignees = ArrayList<String>(request.deletedAssigneeUserIDs.filterNotNull())
        val checklists = ArrayList<String>(request.checklists.filterNotNull())
        val deletedChecklists = ArrayList<String>(request.deletedChecklistIDs.filterNotNull())
        val updatedChecklistIds = ArrayList<String>(request.updatedChecklistIDs.filterNotNull())
        val updatedChecklistTexts = ArrayList<String>(request.updatedChecklistTexts.filterNotNull())
        val attachmentIds = ArrayList<String>(request.deletedAttachmentIDs.filterNotNull())

        return taskApi.updateTask(
            bearerToken(),
            TaskId,
            arrayMap,
            assignees,
            deletedAssignees,
            checklists,
            deletedChecklists,
            updatedChecklistIds,
            updatedChecklistTexts,
            attachmentIds,
            attachmentParts,
            attachmntThumbParts
        )
    }

    override fun updateTaskStatus(taskId: String, status: Boolean): Single<TaskResponse> {
        // The flag is sent as the text part "true" or "false", not as JSON.
        return taskApi.updateTaskStatus(bearerToken(), taskId, toRequestBody(status.toString()))
    }

    override fun updateChecklistColumn(
        taskId: String,
        checkId: String,
        state: Boolean
    ): Single<ChecklistResponse> {
        // The state is wrapped as the string "true" or "false" inside ChecklistStatusRequest
        // rather than sent as a boolean.
        return taskApi.updateChecklistState(
            bearerToken(),
            taskId,
            checkId,
            ChecklistStatusRequest(state.toString())
        )
    }


    override fun getTasks(
        sort: String,
        assigned: String,
        title: String,
        dueDate: Boolean,
        createdAt: Int,
        updatedAt: Long
    ): Single<ListDataResponse<GetTaskResponse>> {
        // Only non-empty filters go into the query map, e.g. sort "", assigned "me" and title ""
        // leave just assigned=me. dueDate, createdAt and updatedAt are always passed.
        val arrayMap = ArrayMap<String, String>()
        if(!TextUtils.isEmpty(sort))
        arrayMap["sort"] = sort
        if(!TextUtils.isEmpty(assigned))
        arrayMap["assigned"] = assigned
        if(!TextUtils.isEmpty(title))
        arrayMap["title"] = title

        return taskApi.getTasks(
            bearerToken(),
            dueDate,
            createdAt,
            updatedAt,
            1000,
            arrayMap
        )
    }

    override fun getTask(taskId: String): Single<GetTaskResponse> {
        return taskApi.getTaskByID(bearerToken(), taskId)
    }

    override fun removeTask(taskId: String): Single<String> {
        return taskApi.removeTask(bearerToken(), taskId)
    }

    override fun getFiles(type: Int, since: String?, search: String?): Single<ListDataResponse<FileResponse>> {
        return fileApi.getFiles(bearerToken(), type, since, search)
    }

    override fun deleteFile(fileId: String): Single<BaseResponse> {
        return fileApi.deleteFile(bearerToken(), fileId)
    }

    override fun getVoxToken(user: String, status: String): Single<VoxTokenResponse> {
        // Uses the token stored for user, and status is passed through unchanged to the VoIP token
        // request.
        return voipApi.getVOIPToken(bearerTokenFor(user), status)
    }

    override fun startConference(
        callID: String?,
        type: String?,
        participants: List<String>
    ): Single<ConferenceResponse> {
        // The team id is read from TEAM_ID in the session, and type, callID and participants are
        // carried in one ConferenceRequest.
        return voipApi.startConference(
            bearerToken(), sessionStore.getScopedString("TEAM_ID")
            , ConferenceRequest().apply {
                this.type = type
                this.callID = callID
                this.participants = participants
            }
        )
    }

    override fun addConferenceParticipant(
        callID: String,
        participants: List<String>
    ): Single<ConferenceResponse> {
        // Only participants is set on this ConferenceRequest; the call id travels as its own
        // argument and the team id comes from the session.
        return voipApi.addConferenceParticipant(
            bearerToken(), sessionStore.getScopedString("TEAM_ID")
            , callID, ConferenceRequest().apply {
                this.participants = participants
            }
        )
    }

    override fun deleteConferenceParticipant(
        phoneNo: String,
        callID: String
    ): Single<BaseResponse> {
        return voipApi.deleteConferenceParticipant(bearerToken(), sessionStore.getScopedString("TEAM_ID")
            , phoneNo, callID)
    }

    override fun getConference(phoneNO: String, callID: String): Single<ConferenceResponse> {

        // A non-empty phoneNO selects the token stored under that key, and an empty one falls back
        // to bearerToken. In both cases the team id is looked up with phoneNO as the key, not
        // through getScopedString.
        return voipApi.getConference(
            when {
                !TextUtils.isEmpty(phoneNO) -> bearerTokenFor(phoneNO)
                else -> bearerToken()
            }
            , sessionStore.getKeyedString(phoneNO, "TEAM_ID")
            , callID
        )
    }


    /**
     * Sends {"timer": timer} with the value as a JSON number; the board id and team id are passed
     * beside it.
     */
    override fun setSelfDestroyTimer(boardId: String?, timer: Long, teamId: String?): Single<BaseResponse> =
        boardApi.setSelfDestroyTimer(bearerToken(), boardId, toJsonBody("timer", timer), teamId)
}
