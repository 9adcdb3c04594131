package me.galmevan.app.di;

import com.evernote.android.job.h_2;

public final class JobInjectTarget_MembersInjector implements d.b_2<JobInjectTarget> {
    /**
     * Plain field assignment with no null check, so a null jobManager is stored as given.
     */
    public static void injectJobManager(JobInjectTarget instance, h_2 jobManager) {
        instance.jobManager = jobManager;
    }
}
