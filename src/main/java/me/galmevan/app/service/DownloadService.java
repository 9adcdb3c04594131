/*
 * Holds three package-private fields that an injector fills for media downloads. They stay null
 * until injection runs, so nothing may read them before that.
 */
package me.galmevan.app.service;

import com.liulishuo.okdownload.DownloadSerialQueue;

import app.media.MediaStorage;
import me.galmevan.core.database.repository.message.MessageRepository;

/**
 * What WBDownloadService has the component inject for media downloads: the message repository,
 * the media storage and the serial download queue, set by DownloadServiceMembersInjector.
 */
public class DownloadService {

    MessageRepository database;

    MediaStorage mediaStorage;

    DownloadSerialQueue downloadManager;
}
