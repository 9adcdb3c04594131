/*
 * Gives each repository an Executor and an RxJava Scheduler for running its work.
 */
package me.galmevan.core.database.repository;

import io.reactivex.Scheduler;

import java.util.concurrent.Executor;

public interface BaseRepository {

    Executor getExecutor();

    Scheduler getScheduler();

}
