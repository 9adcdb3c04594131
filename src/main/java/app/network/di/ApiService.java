package app.network.di;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import e.c.g_2;
import e.c.z;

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
 * Server calls used across the app, each returning either a g_2 or a z. The interface fixes only
 * the parameter lists.
 */
public interface ApiService {

    g_2<List<GetAllCastResponse>> getCasts();

    g_2<ListDataResponse<PlaceResponse>> getNearbyPlaces(double lat, double lng, String key);

    g_2<ListDataResponse<AnnouncementResponse>> getAnnouncements(String query, int page);

    /**
     * This call takes both page and limit, while getAnnouncements and getUsers take only a page.
     */
    g_2<ListDataResponse<BoardMemberResponse>> getBoardMembers(String boardId, int page, int limit, String query);

    /**
     * users and orgs are boxed Booleans, so callers can pass null as well as true or false.
     */
    g_2<ListDataResponse<UserResponse>> getUsers(String locationId, int subscribers, int page, String query,
                                                 Boolean users, Boolean orgs);

    g_2<List<CastSubsciberResponse>> getCastSubscribers(String castId, String userId, int page, int limit,
                                                        String query, String order);

    /**
     * page is a String here, and tasks and announcements are ints rather than booleans.
     */
    g_2<ListDataResponse<BoardMemberResponse>> filterBoardMembers(String id, String eventTypeId, String boardId,
                                                                  String page, Boolean branch, int tasks,
                                                                  int announcements);

    /**
     * userIds must be an ArrayList, not any List, both here and in the filtered variant below.
     */
    g_2<ListDataResponse<BoardMemberResponse>> getBoardMembersByIds(String boardId, ArrayList<String> userIds,
                                                                    String query);

    g_2<ListDataResponse<BoardMemberResponse>> getBoardMembersByIdsFiltered(String boardId,
                                                                            ArrayList<String> userIds,
                                                                            boolean admin, String query);

    z<ListDataResponse<FileResponse>> getFiles(int page, String id, String query);

    z<LoginResponse> getToken(String userId);

    /**
     * users is an int, and all recipient ids travel as one String in userIds. updateAnnouncement
     * and saveAnnouncementDraft have the same shape.
     */
    z<AnnouncementResponse> createAnnouncement(String id, int users, String title, String message, String status,
                                               String userIds, String link);

    z<ConferenceResponse> joinConference(String confNumber, String userId);

    z<BaseResponse> acceptBoardInvite(String boardId, String inviteId, String token);

    z<CreateCastResponse> createCast(String title, String description, String category, File image, File cover,
                                     String locationId);

    z<BaseResponse> updateCast(String id, String title, String description, File image, File cover,
                               boolean removeImage, String locationId);

    /**
     * page and dueDate are Strings, priority is an int and assignee is a long, while most ids in
     * this interface are Strings.
     */
    z<ListDataResponse<GetTaskResponse>> getTasks(String page, String query, String dueDate, boolean closed,
                                                  int priority, long assignee);

    z<CreateBoardResponse> createBoard(String title, String description, String color, boolean isPrivate,
                                       File image, File cover, String locationId);

    z<ConferenceResponse> createConference(String callId, String name, List<String> users);

    z<ConferenceResponse> inviteToConference(String confNumber, List<String> participants);

    z<BaseResponse> shareToConversations(String message, List<String> conversationIds, String locationId,
                                         String destinationId);

    /**
     * files and attachments have the same type, so only their position in the call decides which
     * list is which.
     */
    z<TaskResponse> updateTask(String taskId, TaskRequest taskRequest, List<? extends File> files,
                               List<? extends File> attachments);

    z<TaskResponse> resolveTask(String id, boolean closed);

    z<List<UnreadMessageResponse>> getUnreadMessages(List<String> users);

    z<LoginResponse> login(LoginRequest loginRequest);

    /**
     * There are three signup paths: files here, files plus a verified flag in registerUser, and
     * image URLs instead of files in signupWithImageUrls.
     */
    z<LoginResponse> signup(SignupRequest signupRequest, File avatar, File background);

    z<LoginResponse> registerUser(SignupRequest signupRequest, File avatar, File background, boolean verified);

    z<LoginResponse> signupWithImageUrls(SignupRequest signupRequest, String avatarUrl, String backgroundUrl);

    z<TaskResponse> createTask(TaskRequest taskRequest, List<? extends File> files,
                               List<? extends File> attachments);

    z<BaseResponse> requestVerification(VerificationRequest verificationRequest);

    g_2<ListDataResponse<RecentChatResponse>> getRecentChats();

    g_2<ListDataResponse<AnnouncementResponse>> getDraftAnnouncements(String query, int page);

    g_2<ListDataResponse<GetAllBoardResponse>> getBoards(String query, int page, int limit, String locationId);

    z<CastResponse> getCast(String castId);

    z<AnnouncementResponse> updateAnnouncement(String id, int users, String title, String message, String status,
                                               String userIds, String link);

    z<BaseResponse> updateTitle(String id, String title);

    z<BaseResponse> resendBoardInvite(String boardId, String userId, String token);

    z<BaseResponse> updateBoard(String id, String title, String description, File image, File cover,
                                boolean removeImage, String locationId);

    z<ChecklistResponse> getTrackerInsights(String trackerId, String query, boolean grouped);

    z<InviteTeamMemberResponse> inviteBoardMembers(String boardId, List<String> userIds);

    g_2<ListDataResponse<App>> getApps(String query);

    g_2<ListDataResponse<GetAllBoardResponse>> searchBoards(String query, int page, int limit, String locationId);

    z<AppVersionResponse> checkAppVersion(String identifier, int version);

    z<AnnouncementResponse> saveAnnouncementDraft(String id, int users, String title, String message,
                                                  String status, String userIds, String link);

    z<CastResponse> getCastDetails(String castId, String userId);

    /**
     * newPassword comes before oldPassword. Both are Strings, so swapping them still compiles.
     */
    z<BaseResponse> changePassword(String newPassword, String oldPassword, String encryptedPassword);

    z<CheckVerificationResponse> checkVerificationCode(String code, String __firebase_request_key, String apn,
                                                       String ibi);

    g_2<ListDataResponse<AnnouncementResponse>> getArchivedAnnouncements(String query, int page);

    g_2<List<GetAllCastResponse>> searchCasts(String query, int page, int limit, String locationId);

    z<BaseResponse> requestPhoneVerification(String phone);

    z<BaseResponse> publishCommunique(String castId, String id);

    /**
     * phone and countryCode are separate Strings here, while requestPhoneVerification takes only
     * phone.
     */
    z<BaseResponse> verifyPhone(String phone, String countryCode, String firebaseKey);

    /**
     * from and to are Strings, so any bounds on the range are passed as text.
     */
    g_2<List<MessageModel>> getMessages(String threadId, String from, String to);

    z<String> getSenderName(String hash);

    z<BaseResponse> archiveCommunique(String castId, String id);

    z<BaseResponse> unarchiveCast(String id);

    /**
     * emails is a single String, unlike the List<String> of userIds in inviteBoardMembers.
     */
    z<InviteTeamMemberResponse> inviteByEmail(String boardId, String emails);

    /**
     * The order is query, source, target, all Strings, so a swapped pair still compiles.
     */
    z<TranslationResponse> translate(String query, String source, String target);

    z<BoardResponse> getBoard(String id);

    z<BaseResponse> addBoardUser(String boardId, String userId);

    z<Session> getSessionById(String sessionId, String userId);

    z<BoardResponse> getBoardDetails(String id);

    z<BaseResponse> addTrackerKeyword(String id, String keyword);

    z<GetTaskResponse> getTask(String id);

    z<BaseResponse> makeBoardAdmin(String boardId, String boardUserId);

    g_2<ListDataResponse<InvitedUser>> getInvitedUsers(String search);

    z<GetAllBoardResponse> getBoardUpdates(String id, String search);

    z<UserResponse> getProfile(String token);

    z<BaseResponse> removeBoardUser(String boardId, String boardUserId);

    z<BaseResponse> keepAlive();

    z<ListDataResponse<ReceiptResponse>> getReceipts(String reference);

    z<EntityLinkResponse> getLinkPreview(String url, String id);

    z<BaseResponse> markAnnouncementDelivered(String id, String userId);

    z<BoardResponse> getBoardByPrefix(String id, String prefix);

    z<VoxTokenResponse> getVoxToken(String userId, String appName);

    z<BaseResponse> freezeBoardUser(String boardId, String boardUserId);

    z<GetAllCastResponse> getCastInfo(String castId, String userId);

    z<BaseResponse> markTrackerUpdate(String trackerId, String updateId);

    z<ListDataResponse<SearchMessageModel>> searchMessages(String roomId, String query);

    z<BaseResponse> markAnnouncementRead(String id, String userId);

    z<EntityLinkResponse> getEntityLink(String url, String id);

    z<BaseResponse> deleteCommunique(String roomId, String communiqueId);

    z<BaseResponse> unpublishCommunique(String castId, String id);
}
