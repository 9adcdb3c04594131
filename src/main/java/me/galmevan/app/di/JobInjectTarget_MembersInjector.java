package me.galmevan.app.di;

import com.evernote.android.job.JobManager;

public final class JobInjectTarget_MembersInjector implements dagger.MembersInjector<JobInjectTarget> {
    /**
     * Plain field assignment with no null check, so a null jobManager is stored as given.
     */
    public static void injectJobManager(JobInjectTarget instance, JobManager jobManager) {
        instance.jobManager = jobManager;
    }
}
