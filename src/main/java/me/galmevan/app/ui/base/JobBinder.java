package me.galmevan.app.ui.base;

import com.evernote.android.job.h_2;

import app.chat.core.mvp.MvpPresenter;
import app.chat.data.ChatView;

public final class JobBinder<T extends ChatView & MvpPresenter<?>>
        implements d.b_2<ConversationActivity<T>> {

    /**
     * Writes the field directly, so jobManager must stay visible from this package.
     */
    public static <T extends ChatView & MvpPresenter<?>> void bindJobManager(final ConversationActivity<T> target,
                                                                            final h_2 m) {
        target.jobManager = m;
    }

}
