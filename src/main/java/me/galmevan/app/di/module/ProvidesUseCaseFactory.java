/*
 * Obtains a SyncPresenter by forwarding twelve dependencies to ModuleComponent.provideUseCase and
 * rejecting a null result.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.network.di.ApiService;
import app.message.processor.ChatSocketManager;
import me.galmevan.app.chat.SyncPresenter;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;

public final class ProvidesUseCaseFactory {
  /**
   * Parameters are declared in the same order as ModuleComponent.provideUseCase and forwarded by
   * position. That method, not this one, swaps apiService and preferenceStore for the constructor,
   * so reordering here would misplace arguments of other types only where types allow it to
   * compile.
   */
  public static SyncPresenter provideUseCase(ModuleComponent module,
      ConversationRepository repositoryS, TeamMemberRepository teamMemberRepository, BoardRepository boardRepository, CastService castService, UserDao userDao, MessageRepository messageRepository, SettingRepository settingRepository, PreferenceStore preferenceStore, ApiService apiService, UserSessionManager session, NotificationHelper notificationHelper, ChatSocketManager socketManager) {
    // module must be non-null; calling through a null module throws NullPointerException here,
    // before the result is ever checked.
    SyncPresenter result =
        module.provideUseCase(repositoryS, teamMemberRepository, boardRepository, castService, userDao, messageRepository, settingRepository, preferenceStore, apiService, session, notificationHelper, socketManager);
    // The result goes to Preconditions.checkNotNull together with the message naming the non-@Nullable @Provides
    // contract.
    return (SyncPresenter) Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
