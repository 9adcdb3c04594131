/*
 * Fills the database, mediaStorage and downloadManager fields of an existing DownloadService from
 * three providers. injectMembers asks each provider once and passes the value to a static setter,
 * in the order repository, media storage, download queue. The setters write the fields directly,
 * so those fields must be reachable from this package.
 */
package me.galmevan.app.service;

import com.liulishuo.okdownload.DownloadSerialQueue;
import dagger.MembersInjector;
import app.media.MediaStorage;
import me.galmevan.core.database.repository.message.MessageRepository;

import javax.inject.Provider;

public final class DownloadServiceMembersInjector implements MembersInjector<DownloadService> {
    private final Provider<MessageRepository> databaseProvider;

    private final Provider<MediaStorage> settingsProvider;

    private final Provider<DownloadSerialQueue> downloaderProvider;

    public DownloadServiceMembersInjector(Provider<MessageRepository> databaseProvider,
                                          Provider<MediaStorage> settingsProvider,
                                          Provider<DownloadSerialQueue> downloaderProvider) {
        this.databaseProvider = databaseProvider;
        this.settingsProvider = settingsProvider;
        this.downloaderProvider = downloaderProvider;
    }

    @Override
    public void injectMembers(DownloadService instance) {
        // Every call to injectMembers asks all three providers again and overwrites the fields,
        // even if they were already set.
        injectDatabase(instance, databaseProvider.get());
        injectSettings(instance, settingsProvider.get());
        injectDownloader(instance, downloaderProvider.get());
    }

    public static void injectDatabase(DownloadService instance, MessageRepository database) {
        instance.database = database;
    }

    /**
     * Named injectSettings, but it stores the MediaStorage in the mediaStorage field.
     */
    public static void injectSettings(DownloadService instance, MediaStorage settings) {
        instance.mediaStorage = settings;
    }

    /**
     * The download queue goes into the field named downloadManager; no null check is made.
     */
    public static void injectDownloader(DownloadService instance, DownloadSerialQueue downloader) {
        instance.downloadManager = downloader;
    }
}
