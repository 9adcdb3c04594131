/*
 * Gives SendToChatActivity the JobManager from its provider by writing the jobManager field. The
 * provider is asked again on each injectMembers call, and a null result is stored unchecked.
 */
package me.galmevan.app.ui.activity;

import com.evernote.android.job.JobManager;
import dagger.MembersInjector;

import javax.inject.Provider;

public final class SendToChatActivityMembersInjector implements MembersInjector<SendToChatActivity> {
    private final Provider<JobManager> jobManagerProvider;

    public SendToChatActivityMembersInjector(Provider<JobManager> jobManagerProvider) {
        this.jobManagerProvider = jobManagerProvider;
    }

    @Override
    public void injectMembers(SendToChatActivity instance) {
        injectJobManager(instance, jobManagerProvider.get());
    }

    public static void injectJobManager(SendToChatActivity instance, JobManager jobManager) {
        instance.jobManager = jobManager;
    }
}
