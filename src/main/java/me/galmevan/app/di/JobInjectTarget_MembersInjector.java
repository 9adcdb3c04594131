/*
 * Fills the jobManager field of a JobInjectTarget. injectMembers takes a value from the provider
 * on each call and passes it to the static injectJobManager. That method does the plain assignment
 * and can also be called on its own.
 */
package me.galmevan.app.di;

import com.evernote.android.job.JobManager;

import javax.inject.Provider;

public final class JobInjectTarget_MembersInjector implements dagger.MembersInjector<JobInjectTarget> {
    private final Provider<JobManager> jobManagerProvider;

    public JobInjectTarget_MembersInjector(Provider<JobManager> jobManagerProvider) {
        this.jobManagerProvider = jobManagerProvider;
    }

    @Override
    public void injectMembers(JobInjectTarget instance) {
        injectJobManager(instance, jobManagerProvider.get());
    }

    /**
     * Overwrites any earlier value and stores whatever it is given, null included.
     */
    public static void injectJobManager(JobInjectTarget instance, JobManager jobManager) {
        instance.jobManager = jobManager;
    }
}
