package me.galmevan.core.database.dao2;

import io.reactivex.Single;

import java.sql.SQLException;

import me.galmevan.core.database.model.User;
import me.galmevan.core.database.repository.BaseRepository;

/**
 * The listener type is declared in UserRepositoryImpl, so this interface depends on that class. Only the
 * write, lookup and clear methods declare SQLException.
 */
public interface UserDao extends BaseRepository {

  Single<User> observeCurrentUser();

  long getCurrentUserId();

  void addListener(final UserRepositoryImpl.UserChangeListener listener);

  void insert(User user) throws SQLException;
  void removeListener(final UserRepositoryImpl.UserChangeListener listener);

  void changeUser(User user) throws SQLException;

  User findUser(String userId) throws SQLException;

  void update(User user) throws SQLException;

  User getCachedUser();

  void clearUsers() throws SQLException;

  void refresh();

  void save(final User profile);

  Single<User> observeUser(String userId);

  Single<Integer> observeUserCount();

  User getCurrentUser();

  /** The signed-in user, read when subscribed. */
  default Single<User> getSelfRx() {
    return observeCurrentUser();
  }

  /**
   * The scheduler of the user database, as getScheduler() returns it; presenters name it as a call.
   */
  default io.reactivex.Scheduler scheduler() {
    return getScheduler();
  }

  /**
   * Same as scheduler(): the database scheduler that writes after a server answer run on.
   */
  default io.reactivex.Scheduler databaseScheduler() {
    return getScheduler();
  }

  /**
   * Drops the in-memory current user so that the next read takes the stored row (see refresh()).
   */
  default void refreshCurrentUser() {
    refresh();
  }

  /**
   * A user's profile from the server, stored as observeUser(userId) stores it.
   */
  default Single<User> getUserProfile(String userId) {
    return observeUser(userId);
  }
}
