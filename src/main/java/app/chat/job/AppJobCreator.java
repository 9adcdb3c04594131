package app.chat.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public final class AppJobCreator implements JobCreator {

    private final Map<String, Provider<Job>> creators;

    @Inject
    public AppJobCreator(Map<String, ? extends Provider<Job>> creators) {
        // Unchecked cast through a raw Map. Values are only read through get(), so each one is
        // only ever used as a Provider<Job>.
        this.creators = (Map<String, Provider<Job>>) (Map) creators;
    }

    /**
     * Returns a new job for the given tag, or null if no job is registered for it.
     */
    @Override
    public Job create(String tag) {
        Provider<Job> provider = creators.get(tag);
        return provider != null ? provider.get() : null;
    }
}
