/*
 * Declares one void inject overload for each class that needs dependencies: background pieces,
 * activities and fragments. Each overload takes an existing instance and returns nothing. Java
 * picks the overload by the argument's static type at compile time, so a class calling
 * inject(this) binds to its own method. A subclass of a listed type that has no overload of its
 * own binds to its parent's overload instead of failing to compile. The member injectors in this
 * document show what injecting means for two of these targets: each injected field is assigned
 * from a provider.
 */
package me.galmevan.app.component;

import javax.inject.Singleton;

import me.galmevan.app.di.JobInjectTarget;
import me.galmevan.app.main.TeamDependencies;
import me.galmevan.app.service.DownloadService;
import me.galmevan.app.service.SyncService;
import me.galmevan.app.service.handler.MessagingServiceContainer;
import me.galmevan.app.service.handler.NotificationHandler;
import me.galmevan.app.service.handler.MelbevexHandler;
import me.galmevan.app.service.receiver.WebSocketHolder;
import me.galmevan.app.service.voip.CallDependencies;
import me.galmevan.app.ui.activity.AboutActivity;
import me.galmevan.app.ui.activity.AccountActivity;
import me.galmevan.app.ui.activity.AddBoardMemberActivity;
import me.galmevan.app.ui.activity.AddTaskAssigneeActivity;
import me.galmevan.app.ui.activity.AppsConversationActivity;
import me.galmevan.app.ui.activity.AppsListActivity;
import me.galmevan.app.ui.activity.AssignAdminActivity;
import me.galmevan.app.ui.activity.BoardChatDetailActivity;
import me.galmevan.app.ui.activity.BoardConversationActivity;
import me.galmevan.app.ui.activity.BoardListActivity;
import me.galmevan.app.ui.activity.BoardMembersActivity;
import me.galmevan.app.ui.activity.CallActivity;
import me.galmevan.app.ui.activity.CastChatDetailActivity;
import me.galmevan.app.ui.activity.CastConversationActivity;
import me.galmevan.app.ui.activity.CastListActivity;
import me.galmevan.app.ui.activity.CastMembersActivity;
import me.galmevan.app.ui.activity.CastProfileActivity;
import me.galmevan.app.ui.activity.ChangeCodeActivity;
import me.galmevan.app.ui.activity.ContactDetailActivity;
import me.galmevan.app.ui.activity.ContactListActivity;
import me.galmevan.app.ui.activity.CreateBoardActivity;
import me.galmevan.app.ui.activity.CreateCastActivity;
import me.galmevan.app.ui.activity.CreateDiskusiActivity;
import me.galmevan.app.ui.activity.CreateSiaranActivity;
import me.galmevan.app.ui.activity.CreateUpdateTaskActivity;
import me.galmevan.app.ui.activity.CurrentLocationActivity;
import me.galmevan.app.ui.activity.DiskusiProfileActivity;
import me.galmevan.app.ui.activity.EditProfileActivity;
import me.galmevan.app.ui.activity.EditTeamProfileActivity;
import me.galmevan.app.ui.activity.FigurProfileActivity;
import me.galmevan.app.ui.activity.IncomingCallActivity;
import me.galmevan.app.ui.activity.InitializingActivity;
import me.galmevan.app.ui.activity.InviteTeamMemberActivity;
import me.galmevan.app.ui.activity.InvitedTeamMembersActivity;
import me.galmevan.app.ui.activity.LanguageAndTranslateSelectionActivity;
import me.galmevan.app.ui.activity.LocationPickerActivity;
import me.galmevan.app.ui.activity.MainActivity;
import me.galmevan.app.ui.activity.ManageMembersActivity;
import me.galmevan.app.ui.activity.MediaPreviewActivity;
import me.galmevan.app.ui.activity.MemberPickerActivity;
import me.galmevan.app.ui.activity.MessageForwardActivity;
import me.galmevan.app.ui.activity.MessagePreviewActivity;
import me.galmevan.app.ui.activity.NewChatActivity;
import me.galmevan.app.ui.activity.NotificationSettingActivity;
import me.galmevan.app.ui.activity.PersonalChatDetailActivity;
import me.galmevan.app.ui.activity.PersonalConversationActivity;
import me.galmevan.app.ui.activity.ReceiptDetailActivity;
import me.galmevan.app.ui.activity.RequestVerificationCodeActivity;
import me.galmevan.app.ui.activity.SendContactActivity;
import me.galmevan.app.ui.activity.SendMediaPreviewActivity;
import me.galmevan.app.ui.activity.SendToChatActivity;
import me.galmevan.app.ui.activity.SettingActivity;
import me.galmevan.app.ui.activity.ShareEntityLinkActivity;
import me.galmevan.app.ui.activity.SharedMediaActivity;
import me.galmevan.app.ui.activity.SiaranProfileActivity;
import me.galmevan.app.ui.activity.SignupActivity;
import me.galmevan.app.ui.activity.StorageFilePreviewActivity;
import me.galmevan.app.ui.activity.StorageFilesListActivity;
import me.galmevan.app.ui.activity.TaskDetailActivity;
import me.galmevan.app.ui.activity.TeamDetailsActivity;
import me.galmevan.app.ui.activity.TeamIDCheckActivity;
import me.galmevan.app.ui.activity.TeamMemberListActivity;
import me.galmevan.app.ui.activity.UserProfileActivity;
import me.galmevan.app.ui.activity.VerifyCodeActivity;
import me.galmevan.app.ui.fragment.ChatListFragment;
import me.galmevan.app.ui.fragment.ChatSearchFragment;
import me.galmevan.app.ui.fragment.HomeFragment;
import me.galmevan.app.ui.fragment.PhotoCameraFragment;
import me.galmevan.app.ui.fragment.SettingsFragment;
import me.galmevan.app.ui.fragment.SharedDocumentsFragment;
import me.galmevan.app.ui.fragment.SharedMediaFragment;
import me.galmevan.app.ui.fragment.TaskListFragment;
import me.galmevan.app.ui.fragment.VideoCameraFragment;

@Singleton
public interface AppComponent {

    /**
     * JobInjectTarget's only member is a public JobManager field, and
     * JobInjectTarget_MembersInjector sets it from a JobManager provider.
     */
    void inject(JobInjectTarget target);

    /**
     * TeamDependencies is the target whose webSocketConnection and messageRepository fields
     * PresenterInjector assigns, the socket manager first and then the repository.
     */
    void inject(TeamDependencies dependencies);

    /**
     * The services, handlers, holders and call dependencies from here through the next few
     * overloads have no common supertype among the listed types, so each needs its own overload to
     * be accepted.
     */
    void inject(DownloadService service);

    void inject(SyncService service);

    void inject(MessagingServiceContainer container);

    void inject(NotificationHandler handler);

    void inject(MelbevexHandler handler);

    void inject(WebSocketHolder holder);

    void inject(CallDependencies dependencies);

    /**
     * Activity overloads start here. Their order in the interface has no effect on which one a
     * call reaches, because only parameter types count. Adding an activity that must be injected
     * means adding an overload here and an import or a fully qualified name for it.
     */
    void inject(AboutActivity activity);

    void inject(AccountActivity activity);

    void inject(AddBoardMemberActivity activity);

    void inject(AddTaskAssigneeActivity activity);

    void inject(AppsConversationActivity activity);

    void inject(AppsListActivity activity);

    void inject(AssignAdminActivity activity);

    void inject(BoardChatDetailActivity activity);

    void inject(BoardConversationActivity activity);

    void inject(BoardListActivity activity);

    void inject(BoardMembersActivity activity);

    void inject(CallActivity activity);

    void inject(CastChatDetailActivity activity);

    void inject(CastConversationActivity activity);

    void inject(CastListActivity activity);

    void inject(CastMembersActivity activity);

    void inject(CastProfileActivity activity);

    void inject(ContactDetailActivity activity);

    void inject(ContactListActivity activity);

    void inject(CreateBoardActivity activity);

    void inject(CreateCastActivity activity);

    void inject(CreateDiskusiActivity activity);

    void inject(CreateSiaranActivity activity);

    void inject(CreateUpdateTaskActivity activity);

    void inject(CurrentLocationActivity activity);

    void inject(DiskusiProfileActivity activity);

    void inject(EditProfileActivity activity);

    void inject(EditTeamProfileActivity activity);

    void inject(FigurProfileActivity activity);

    /**
     * Separate from CallActivity. A call passes each activity to the overload matching its own
     * class, so the two never share one.
     */
    void inject(IncomingCallActivity activity);

    void inject(InitializingActivity activity);

    void inject(InviteTeamMemberActivity activity);

    void inject(InvitedTeamMembersActivity activity);

    void inject(LanguageAndTranslateSelectionActivity activity);

    void inject(LocationPickerActivity activity);

    void inject(MainActivity activity);

    void inject(ManageMembersActivity activity);

    void inject(MediaPreviewActivity activity);

    void inject(MemberPickerActivity activity);

    void inject(MessageForwardActivity activity);

    void inject(MessagePreviewActivity activity);

    void inject(NewChatActivity activity);

    void inject(NotificationSettingActivity activity);

    void inject(PersonalChatDetailActivity activity);

    void inject(PersonalConversationActivity activity);

    void inject(ReceiptDetailActivity activity);

    void inject(RequestVerificationCodeActivity activity);

    void inject(SendContactActivity activity);

    void inject(SendMediaPreviewActivity activity);

    void inject(SendToChatActivity activity);

    void inject(SettingActivity activity);

    void inject(ShareEntityLinkActivity activity);

    void inject(SharedMediaActivity activity);

    void inject(SiaranProfileActivity activity);

    void inject(SignupActivity activity);

    void inject(StorageFilePreviewActivity activity);

    void inject(StorageFilesListActivity activity);

    void inject(TaskDetailActivity activity);

    void inject(TeamDetailsActivity activity);

    void inject(TeamIDCheckActivity activity);

    void inject(TeamMemberListActivity activity);

    void inject(UserProfileActivity activity);

    void inject(VerifyCodeActivity activity);

    /**
     * Sits outside the alphabetical run of activities, which makes no difference to callers.
     */
    void inject(ChangeCodeActivity activity);

    /**
     * Fragment overloads start here. A fragment passing itself resolves by its own class,
     * independent of the activity that hosts it.
     */
    void inject(PhotoCameraFragment fragment);

    void inject(VideoCameraFragment fragment);

    void inject(ChatListFragment fragment);

    void inject(ChatSearchFragment fragment);

    void inject(HomeFragment fragment);

    void inject(SettingsFragment fragment);

    void inject(SharedDocumentsFragment fragment);

    void inject(SharedMediaFragment fragment);

    void inject(TaskListFragment fragment);


    /**
     * These last three targets are written with their full package path rather than imported. They
     * resolve exactly like the imported overloads above.
     */
    void inject(me.galmevan.app.ui.activity.TasksListActivity activity);

    void inject(me.galmevan.app.ui.activity.TaskDescriptionActivity activity);

    void inject(me.galmevan.app.ui.activity.PickedMediaPreviewActivity activity);
}
