/*
 * Declares access to the current app, lookup and save by id, and a Single list of all apps; unlike
 * the other repositories, it does not extend BaseRepository.
 */
package me.galmevan.core.database.repository.app;

import io.reactivex.Single;

import java.util.List;

import me.galmevan.core.database.model.App;

public interface AppRepository {

    App getCurrentApp();

    App findAppById(String appId);

    void saveApp(final App app);

    Single<List<App>> getAllApps();

    /** The apps of the current team. */
    default Single<List<App>> getTeamApps() {
        // Returns the getAllApps list as it is, with no filtering.
        return getAllApps();
    }
}
