package app.network.di;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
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
 * Server calls used across the app, each returning either a Flowable or a Single. The interface fixes only
 * the parameter lists.
 */
public interface ApiService {

    Flowable<List<GetAllCastResponse>> getCasts();

    Flowable<ListDataResponse<PlaceResponse>> getNearbyPlaces(double lat, double lng, String key);

    Flowable<ListDataResponse<AnnouncementResponse>> getAnnouncements(String query, int page);

    /**
     * This call takes both page and limit, while getAnnouncements and getUsers take only a page.
     */
    Flowable<ListDataResponse<BoardMemberResponse>> getBoardMembers(String boardId, int page, int limit, String query);

    /**
     * users and orgs are boxed Booleans, so callers can pass null as well as true or false.
     */
    Flowable<ListDataResponse<UserResponse>> getUsers(String locationId, int subscribers, int page, String query,
                                                 Boolean users, Boolean orgs);

    Flowable<List<CastSubsciberResponse>> getCastSubscribers(String castId, String userId, int page, int limit,
                                                        String query, String order);

    /**
     * page is a String here, and tasks and announcements are ints rather than booleans.
     */
    Flowable<ListDataResponse<BoardMemberResponse>> filterBoardMembers(String id, String eventTypeId, String boardId,
                                                                  String page, Boolean branch, int tasks,
                                                                  int announcements);

    /**
     * userIds must be an ArrayList, not any List, both here and in the filtered variant below.
     */
    Flowable<ListDataResponse<BoardMemberResponse>> getBoardMembersByIds(String boardId, ArrayList<String> userIds,
                                                                    String query);

    Flowable<ListDataResponse<BoardMemberResponse>> getBoardMembersByIdsFiltered(String boardId,
                                                                            ArrayList<String> userIds,
                                                                            boolean admin, String query);

    Single<ListDataResponse<FileResponse>> getFiles(int page, String id, String query);

    Single<LoginResponse> getToken(String userId);

    /**
     * users is an int, and all recipient ids travel as one String in userIds. updateAnnouncement
     * and saveAnnouncementDraft have the same shape.
     */
    Single<AnnouncementResponse> createAnnouncement(String id, int users, String title, String message, String status,
                                               String userIds, String link);

    Single<ConferenceResponse> joinConference(String confNumber, String userId);

    Single<BaseResponse> acceptBoardInvite(String boardId, String inviteId, String token);

    Single<CreateCastResponse> createCast(String title, String description, String category, File image, File cover,
                                     String locationId);

    Single<BaseResponse> updateCast(String id, String title, String description, File image, File cover,
                               boolean removeImage, String locationId);

    /**
     * page and dueDate are Strings, priority is an int and assignee is a long, while most ids in
     * this interface are Strings.
     */
    Single<ListDataResponse<GetTaskResponse>> getTasks(String page, String query, String dueDate, boolean closed,
                                                  int priority, long assignee);

    Single<CreateBoardResponse> createBoard(String title, String description, String color, boolean isPrivate,
                                       File image, File cover, String locationId);

    Single<ConferenceResponse> createConference(String callId, String name, List<String> users);

    Single<ConferenceResponse> inviteToConference(String confNumber, List<String> participants);

    Single<BaseResponse> shareToConversations(String message, List<String> conversationIds, String locationId,
                                         String destinationId);

    /**
     * files and attachments have the same type, so only their position in the call decides which
     * list is which.
     */
    Single<TaskResponse> updateTask(String taskId, TaskRequest taskRequest, List<? extends File> files,
                               List<? extends File> attachments);

    Single<TaskResponse> resolveTask(String id, boolean closed);

    Single<List<UnreadMessageResponse>> getUnreadMessages(List<String> users);

    Single<LoginResponse> login(LoginRequest loginRequest);

    /**
     * There are three signup paths: files here, files plus a verified flag in registerUser, and
     * image URLs instead of files in signupWithImageUrls.
     */
    Single<LoginResponse> signup(SignupRequest signupRequest, File avatar, File background);

    Single<LoginResponse> registerUser(SignupRequest signupRequest, File avatar, File background, boolean verified);

    Single<LoginResponse> signupWithImageUrls(SignupRequest signupRequest, String avatarUrl, String backgroundUrl);

    Single<TaskResponse> createTask(TaskRequest taskRequest, List<? extends File> files,
                               List<? extends File> attachments);

    Single<BaseResponse> requestVerification(VerificationRequest verificationRequest);

    Flowable<ListDataResponse<RecentChatResponse>> getRecentChats();

    Flowable<ListDataResponse<AnnouncementResponse>> getDraftAnnouncements(String query, int page);

    Flowable<ListDataResponse<GetAllBoardResponse>> getBoards(String query, int page, int limit, String locationId);

    Single<CastResponse> getCast(String castId);

    Single<AnnouncementResponse> updateAnnouncement(String id, int users, String title, String message, String status,
                                               String userIds, String link);

    Single<BaseResponse> updateTitle(String id, String title);

    Single<BaseResponse> resendBoardInvite(String boardId, String userId, String token);

    Single<BaseResponse> updateBoard(String id, String title, String description, File image, File cover,
                                boolean removeImage, String locationId);

    Single<ChecklistResponse> getTrackerInsights(String trackerId, String query, boolean grouped);

    Single<InviteTeamMemberResponse> inviteBoardMembers(String boardId, List<String> userIds);

    Flowable<ListDataResponse<App>> getApps(String query);

    Flowable<ListDataResponse<GetAllBoardResponse>> searchBoards(String query, int page, int limit, String locationId);

    Single<AppVersionResponse> checkAppVersion(String identifier, int version);

    Single<AnnouncementResponse> saveAnnouncementDraft(String id, int users, String title, String message,
                                                  String status, String userIds, String link);

    Single<CastResponse> getCastDetails(String castId, String userId);

    /**
     * newPassword comes before oldPassword. Both are Strings, so swapping them still compiles.
     */
    Single<BaseResponse> changePassword(String newPassword, String oldPassword, String encryptedPassword);

    Single<CheckVerificationResponse> checkVerificationCode(String code, String __firebase_request_key, String apn,
                                                       String ibi);

    Flowable<ListDataResponse<AnnouncementResponse>> getArchivedAnnouncements(String query, int page);

    Flowable<List<GetAllCastResponse>> searchCasts(String query, int page, int limit, String locationId);

    Single<BaseResponse> requestPhoneVerification(String phone);

    Single<BaseResponse> publishCommunique(String castId, String id);

    /**
     * phone and countryCode are separate Strings here, while requestPhoneVerification takes only
     * phone.
     */
    Single<BaseResponse> verifyPhone(String phone, String countryCode, String firebaseKey);

    /**
     * from and to are Strings, so any bounds on the range are passed as text.
     */
    Flowable<List<MessageModel>> getMessages(String threadId, String from, String to);

    Single<String> getSenderName(String hash);

    Single<BaseResponse> archiveCommunique(String castId, String id);

    Single<BaseResponse> unarchiveCast(String id);

    /**
     * emails is a single String, unlike the List<String> of userIds in inviteBoardMembers.
     */
    Single<InviteTeamMemberResponse> inviteByEmail(String boardId, String emails);

    /**
     * The order is query, source, target, all Strings, so a swapped pair still compiles.
     */
    Single<TranslationResponse> translate(String query, String source, String target);

    Single<BoardResponse> getBoard(String id);

    Single<BaseResponse> addBoardUser(String boardId, String userId);

    Single<Session> getSessionById(String sessionId, String userId);

    Single<BoardResponse> getBoardDetails(String id);

    Single<BaseResponse> addTrackerKeyword(String id, String keyword);

    Single<GetTaskResponse> getTask(String id);

    Single<BaseResponse> makeBoardAdmin(String boardId, String boardUserId);

    Flowable<ListDataResponse<InvitedUser>> getInvitedUsers(String search);

    Single<GetAllBoardResponse> getBoardUpdates(String id, String search);

    Single<UserResponse> getProfile(String token);

    Single<BaseResponse> removeBoardUser(String boardId, String boardUserId);

    Single<BaseResponse> keepAlive();

    Single<ListDataResponse<ReceiptResponse>> getReceipts(String reference);

    Single<EntityLinkResponse> getLinkPreview(String url, String id);

    Single<BaseResponse> markAnnouncementDelivered(String id, String userId);

    Single<BoardResponse> getBoardByPrefix(String id, String prefix);

    Single<VoxTokenResponse> getVoxToken(String userId, String appName);

    Single<BaseResponse> freezeBoardUser(String boardId, String boardUserId);

    Single<GetAllCastResponse> getCastInfo(String castId, String userId);

    Single<BaseResponse> markTrackerUpdate(String trackerId, String updateId);

    Single<ListDataResponse<SearchMessageModel>> searchMessages(String roomId, String query);

    Single<BaseResponse> markAnnouncementRead(String id, String userId);

    Single<EntityLinkResponse> getEntityLink(String url, String id);

    Single<BaseResponse> deleteCommunique(String roomId, String communiqueId);

    Single<BaseResponse> unpublishCommunique(String castId, String id);
}
