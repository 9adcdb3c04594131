/*
 * Dagger members injector that sets a ConversationActivity's jobManager field: injectMembers takes
 * a JobManager from its provider and passes it to the static bindJobManager, which assigns the
 * field directly. The static form can also be called with a JobManager that was obtained in some
 * other way.
 */
package me.galmevan.app.ui.base;

import com.evernote.android.job.JobManager;

import app.chat.Presenter;
import app.chat.data.ChatView;

import javax.inject.Provider;

public final class JobBinder<T extends ChatView & Presenter<?>>
        implements dagger.MembersInjector<ConversationActivity<T>> {

    private final Provider<JobManager> jobManagerProvider;

    public JobBinder(Provider<JobManager> jobManagerProvider) {
        this.jobManagerProvider = jobManagerProvider;
    }

    @Override
    public void injectMembers(ConversationActivity<T> instance) {
        bindJobManager(instance, jobManagerProvider.get());
    }

    public static <T extends ChatView & Presenter<?>> void bindJobManager(final ConversationActivity<T> target,
                                                                            final JobManager m) {
        target.jobManager = m;
    }

}
