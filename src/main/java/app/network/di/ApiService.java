/*
 * Declares the app's server calls by signature alone, so what each one does depends on the
 * implementation bound to this type. Paged results mostly come wrapped in ListDataResponse, but
 * getSubscribedCasts, getSubscribers, getUnreadMessageStatus, getCasts and getChatMessages emit a
 * bare List. Every delete call except removeTask resolves to a BaseResponse. Many calls take
 * several String ids in a row, and the order of those ids changes from call to call, so a swapped
 * pair still compiles.
 */
package app.network.di;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import me.galmevan.core.clusterws.model.MessageModel;
import me.galmevan.core.clusterws.model.RecentChatResponse;
import me.galmevan.core.clusterws.model.SearchMessageModel;
import me.galmevan.core.database.model.App;
import me.galmevan.core.network.model.request.LoginRequest;
import me.galmevan.core.network.model.request.SignupRequest;
import me.galmevan.core.network.model.request.TaskRequest;
import me.galmevan.core.network.model.request.VerificationRequest;
import me.galmevan.core.network.model.response.AnnouncementResponse;
import me.galmevan.core.network.model.response.AppVersionResponse;
import me.galmevan.core.network.model.response.BaseResponse;
import me.galmevan.core.network.model.response.BoardMemberResponse;
import me.galmevan.core.network.model.response.BoardResponse;
import me.galmevan.core.network.model.response.CastResponse;
import me.galmevan.core.network.model.response.CastSubsciberResponse;
import me.galmevan.core.network.model.response.CheckVerificationResponse;
import me.galmevan.core.network.model.response.ChecklistResponse;
import me.galmevan.core.network.model.response.ConferenceResponse;
import me.galmevan.core.network.model.response.CreateBoardResponse;
import me.galmevan.core.network.model.response.CreateCastResponse;
import me.galmevan.core.network.model.response.EntityLinkResponse;
import me.galmevan.core.network.model.response.FileResponse;
import me.galmevan.core.network.model.response.GetAllBoardResponse;
import me.galmevan.core.network.model.response.GetAllCastResponse;
import me.galmevan.core.network.model.response.GetTaskResponse;
import me.galmevan.core.network.model.response.InviteTeamMemberResponse;
import me.galmevan.core.network.model.response.InvitedUser;
import me.galmevan.core.network.model.response.ListDataResponse;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.network.model.response.PlaceResponse;
import me.galmevan.core.network.model.response.ReceiptResponse;
import me.galmevan.core.network.model.response.Session;
import me.galmevan.core.network.model.response.TaskResponse;
import me.galmevan.core.network.model.response.TranslationResponse;
import me.galmevan.core.network.model.response.UnreadMessageResponse;
import me.galmevan.core.network.model.response.UserResponse;
import me.galmevan.core.network.model.response.VoxTokenResponse;

/**
 * Server calls used across the app, each returning a Flowable, an Observable or a Single. The interface fixes
 * only the parameter lists.
 */
public interface ApiService {

    /**
     * Emits a bare List of casts rather than a ListDataResponse page, and takes no paging, query
     * or location arguments.
     */
    Flowable<List<GetAllCastResponse>> getSubscribedCasts();

    /**
     * Latitude comes before longitude, and both are doubles, so passing them in reverse compiles.
     */
    Flowable<ListDataResponse<PlaceResponse>> getPlaces(double lat, double lng, String key);

    Flowable<ListDataResponse<AnnouncementResponse>> getBoardAnnouncements(String query, int page);

    /**
     * This call takes both page and limit, while getBoardAnnouncements and getPersonalAnnouncements take only
     * one number.
     */
    Flowable<ListDataResponse<BoardMemberResponse>> getNonBoardMembers(String boardId, int page, int limit, String query);

    /**
     * users and orgs are boxed Booleans, so a caller may pass null for either, unlike the
     * primitive boolean flags elsewhere in this interface. subscribers is an int placed between
     * two Strings.
     */
    Single<ListDataResponse<UserResponse>> requestListMembers(String locationId, int subscribers, int page, String query,
                                                 Boolean users, Boolean orgs);

    /**
     * Returns a plain List, so no page metadata comes back with the subscribers. page and limit
     * are ints, and order is a free String.
     */
    Flowable<List<CastSubsciberResponse>> getSubscribers(String castId, String userId, int page, int limit,
                                                        String query, String order);

    /**
     * page is a String here, while the other paged calls mostly take an int. branch is a boxed
     * Boolean that may be null, and tasks and announcements are ints.
     */
    Flowable<ListDataResponse<BoardMemberResponse>> getMembers(String id, String eventTypeId, String boardId,
                                                                  String page, Boolean branch, int tasks,
                                                                  int announcements);

    /**
     * userIds must be an ArrayList, so a List of any other implementation has to be copied into
     * one first. setSilenceMembers has the same requirement.
     */
    Flowable<ListDataResponse<BoardMemberResponse>> addMembers(String boardId, ArrayList<String> userIds,
                                                                    String query);

    Flowable<ListDataResponse<BoardMemberResponse>> setSilenceMembers(String boardId,
                                                                            ArrayList<String> userIds,
                                                                            boolean admin, String query);

    /**
     * The order is page, id, query, with page first, unlike the query-then-page order of the
     * announcement calls.
     */
    Single<ListDataResponse<FileResponse>> getFiles(int page, String id, String query);

    Single<LoginResponse> requestUpdateCredentials(String password);

    /**
     * users is an int, and all recipient ids travel as one String in userIds. createPersonalAnnouncement
     * and createCastAnnouncement have the same shape.
     */
    Single<AnnouncementResponse> createBoardAnnouncement(String id, int users, String title, String message, String status,
                                               String userIds, String link);

    Single<ConferenceResponse> getConference(String confNumber, String userId);

    /**
     * The ids go boardId, userId, teamId, with the team last. assignAdmin uses the same order,
     * while assignTeamAdmin and removeTeamMember put teamId first.
     */
    Single<BaseResponse> removeMember(String boardId, String userId, String teamId);

    /**
     * The picture and cover are two File arguments. createCast takes a category String that
     * updateCast has no slot for, while updateCast adds a removeImage flag.
     */
    Single<CreateCastResponse> createCast(String title, String description, String category, File image, File cover,
                                     String locationId);

    Single<BaseResponse> updateCast(String id, String title, String description, File image, File cover,
                               boolean removeImage, String locationId);

    /**
     * page is a String, priority is an int and assignee is a long, so an assignee id held as a
     * String has to be parsed before the call.
     */
    Single<ListDataResponse<GetTaskResponse>> getTasks(String page, String query, String dueDate, boolean closed,
                                                  int priority, long assignee);

    Single<CreateBoardResponse> createBoard(String title, String description, String color, boolean isPrivate,
                                       File image, File cover, String locationId);

    Single<ConferenceResponse> startConference(String callId, String type, List<String> users);

    Single<ConferenceResponse> addConferenceParticipant(String confNumber, List<String> participants);

    Single<BaseResponse> updateAffiliation(String castId, List<String> userIds, String affiliation,
                                         String teamId);

    /**
     * List<? extends File> accepts a List<File> or a list of any File subclass. files and
     * attachments have the same type, so only their position tells them apart.
     */
    Single<TaskResponse> updateTask(String taskId, TaskRequest taskRequest, List<? extends File> files,
                               List<? extends File> attachments);

    Single<TaskResponse> updateTaskStatus(String id, boolean closed);

    Single<List<UnreadMessageResponse>> getUnreadMessageStatus(List<String> users);

    Single<LoginResponse> requestLogin(LoginRequest loginRequest);

    /**
     * There are three paths that send a SignupRequest: files here, files plus a remove-picture flag in
     * requestUpdateProfile (and requestUpdatePhone), and a team name and team id instead of files in createTeam.
     */
    Single<LoginResponse> requestSignup(SignupRequest signupRequest, File avatar, File background);

    Single<LoginResponse> requestUpdateProfile(SignupRequest signupRequest, File avatar, File background, boolean removePicture);

    Single<LoginResponse> requestUpdatePhone(SignupRequest signupRequest, File avatar, File background, boolean removePicture);

    Single<LoginResponse> createTeam(SignupRequest signupRequest, String teamName, String teamId);

    /**
     * Moves the session sessionId of the account userId to the team teamCode.
     */
    Single<BaseResponse> switchTeam(String userId, String teamCode, String sessionId);

    /**
     * Has the same shape as updateTask without the task id: the TaskRequest plus two File lists in
     * the same order.
     */
    Single<TaskResponse> assignTask(TaskRequest taskRequest, List<? extends File> files,
                               List<? extends File> attachments);

    Single<BaseResponse> requestVerification(VerificationRequest verificationRequest);

    Flowable<ListDataResponse<RecentChatResponse>> getRecentChats();

    Flowable<ListDataResponse<AnnouncementResponse>> getPersonalAnnouncements(String query, int page);

    /**
     * getPublicBoards takes the identical parameter list of query, page, limit and locationId, so
     * switching between the two calls needs no change to the arguments.
     */
    Flowable<ListDataResponse<GetAllBoardResponse>> getBoards(String query, int page, int limit, String locationId);

    Single<CastResponse> checkCastByLink(String link);

    Single<AnnouncementResponse> createPersonalAnnouncement(String id, int users, String title, String message, String status,
                                               String userIds, String link);

    Single<BaseResponse> updateTeamName(String id, String title);

    Single<BaseResponse> assignAdmin(String boardId, String userId, String teamId);

    Single<BaseResponse> updateBoard(String id, String title, String description, File image, File cover,
                                boolean removeImage, String locationId);

    Single<ChecklistResponse> updateChecklistColumn(String taskId, String checklistId, boolean checked);

    Single<InviteTeamMemberResponse> inviteTeamMembers(String teamId, List<String> emails);

    Single<ListDataResponse<App>> requestListApps(String teamId);

    /**
     * The same list of the team's apps as requestListApps, read through the installed-apps call.
     */
    Single<ListDataResponse<App>> fetchApps(String teamId);

    Flowable<ListDataResponse<GetAllBoardResponse>> getPublicBoards(String query, int page, int limit, String locationId);

    Single<AppVersionResponse> checkVersion(String identifier, int version);

    Single<AnnouncementResponse> createCastAnnouncement(String id, int users, String title, String message,
                                                  String status, String userIds, String link);

    Single<CastResponse> subscribeCast(String teamId, String castId);

    /**
     * userId comes before deviceToken. Both are Strings, so swapping them still compiles.
     */
    Single<BaseResponse> updateDeviceToken(String userId, String deviceToken, String sessionId);

    /**
     * Sends a new push token for the session, as updateDeviceToken does.
     */
    Single<BaseResponse> sendPushToken(String userId, String deviceToken, String sessionId);

    /**
     * These are four Strings in a row, so only their position separates them.
     */
    Single<CheckVerificationResponse> checkVerificationCode(String code, String __firebase_request_key, String apn,
                                                       String ibi);

    Observable<ListDataResponse<AnnouncementResponse>> getCastAnnouncements(String query, int page);

    /**
     * This call and getCastAnnouncements are the only ones that return an Observable rather than a
     * Flowable or a Single.
     */
    Observable<List<GetAllCastResponse>> getCasts(String query, int page, int limit, String locationId);

    Single<BaseResponse> checkTeamID(String teamId);

    Single<BaseResponse> assignTeamAdmin(String teamId, String userId);

    /**
     * teamId and userId are separate Strings here, while checkTeamID takes only
     * teamId.
     */
    Single<BaseResponse> removeTeamMember(String teamId, String userId, String newAdminId);

    /**
     * The from and to bounds are passed as Strings, so their format is whatever the implementation
     * parses.
     */
    Flowable<List<MessageModel>> getChatMessages(String threadId, String from, String to);

    /**
     * Resolves to a raw String, while every other delete call resolves to a BaseResponse.
     */
    Single<String> removeTask(String taskId);

    Single<BaseResponse> updateBoardSen(String boardId, String affiliation);

    Single<BaseResponse> deleteFile(String id);

    /**
     * emails is a single String, unlike the List<String> of emails in inviteTeamMembers.
     */
    Single<InviteTeamMemberResponse> cancelInvitedTeamMember(String teamId, String emails);

    /**
     * query, source and target are three Strings taken in that order.
     */
    Single<TranslationResponse> fullTranslate(String query, String source, String target);

    Single<BoardResponse> joinBoardByLink(String link);

    /**
     * deleteBoard and leaveBoard take boardId before teamId, while getBoardById, revokeBoardLink,
     * getBoardLink and joinPublicBoard take teamId first.
     */
    Single<BaseResponse> deleteBoard(String boardId, String teamId);

    Single<Session> getSessionById(String sessionId, String userId);

    Single<BoardResponse> checkBoardByLink(String link);

    Single<BaseResponse> revokeBoardLink(String teamId, String boardId);

    Single<GetTaskResponse> getTask(String id);

    Single<BaseResponse> leaveBoard(String boardId, String teamId);

    Single<ListDataResponse<InvitedUser>> requestInvitedMembers(String teamId);

    Single<GetAllBoardResponse> getBoardById(String teamId, String boardId);

    Single<UserResponse> getUserProfile(String userId);

    Single<BaseResponse> deleteBoardAnnouncement(String boardId, String announcementId);

    Single<BaseResponse> requestLogout();

    Single<ListDataResponse<ReceiptResponse>> getReadReceipts(String reference);

    Single<EntityLinkResponse> getBoardLink(String teamId, String boardId);

    Single<BaseResponse> deletePersonalAnnouncement(String threadId, String announcementId);

    Single<BoardResponse> joinPublicBoard(String teamId, String boardId);

    Single<VoxTokenResponse> getVoxToken(String userId, String appName);

    /**
     * deleteCast takes castId and then teamId, while getCastById, revokeCastLink, unsubscribeCast,
     * getCastLink and subscribeCast take teamId and then castId.
     */
    Single<BaseResponse> deleteCast(String castId, String teamId);

    Single<GetAllCastResponse> getCastById(String teamId, String castId);

    Single<BaseResponse> revokeCastLink(String teamId, String castId);

    Single<ListDataResponse<SearchMessageModel>> searchMessage(String roomId, String query);

    Single<BaseResponse> unsubscribeCast(String teamId, String castId);

    Single<EntityLinkResponse> getCastLink(String teamId, String castId);

    Single<BaseResponse> deleteCastAnnouncement(String castId, String announcementId);

    /**
     * userId comes before callId, and both are Strings.
     */
    Single<BaseResponse> deleteConferenceParticipant(String userId, String callId);

    /** POST teams/{team}/boards/{board}/self-destruct-chats with {"timer": timer} (SetSelfDestroy). */
    Single<BaseResponse> setSelfDestroyTimer(String boardId, long timer, String teamId);
}
