/*
 * Holds a single JobManager in a public @Inject field, which JobInjectTarget_MembersInjector
 * assigns.
 */
package me.galmevan.app.di;

import com.evernote.android.job.JobManager;

import javax.inject.Inject;

public final class JobInjectTarget {

    @Inject
    public JobManager jobManager;


}
