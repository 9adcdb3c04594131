/*
 * Builds a CastEditPresenter from a ConversationRepository and a CastService through
 * ModuleComponent.provideCastEditPresenter; the factory stores nothing, so get() is unsupported.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.cast.thread.CastEditPresenter;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.repository.conversation.ConversationRepository;

public final class ProfileRepositoryProvider implements Factory<CastEditPresenter> {
    // This factory is only used through its static provision method.
    @Override
    public CastEditPresenter get() {
        throw new UnsupportedOperationException();
    }

    public static CastEditPresenter provideCastEditPresenter(ModuleComponent instance,
            ConversationRepository conversationRepository, CastService castService) {
        // Arguments are passed unchecked in declared order; only a null presenter is rejected,
        // with NullPointerException and this message.
        return Preconditions.checkNotNull(instance.provideCastEditPresenter(conversationRepository, castService), "Cannot return null from a non-@Nullable @Provides method");
    }
}
