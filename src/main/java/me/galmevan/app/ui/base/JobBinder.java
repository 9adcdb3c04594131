package me.galmevan.app.ui.base;

import com.evernote.android.job.JobManager;

import app.chat.core.mvp.MvpPresenter;
import app.chat.data.ChatView;

public final class JobBinder<T extends ChatView & MvpPresenter<?>>
        implements dagger.MembersInjector<ConversationActivity<T>> {

    /**
     * Writes the field directly, so jobManager must stay visible from this package.
     */
    public static <T extends ChatView & MvpPresenter<?>> void bindJobManager(final ConversationActivity<T> target,
                                                                            final JobManager m) {
        target.jobManager = m;
    }

}
