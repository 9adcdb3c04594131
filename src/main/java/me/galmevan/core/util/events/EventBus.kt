/*
 * Provides one process-wide, in-memory publish/subscribe hub built on RxJava subjects, with
 * separate publisher and consumer interfaces. Callers get the shared SubjectEventBus through the
 * companion's accessors, which create it on first use. Publishers hand in typed values, which are
 * wrapped in event objects and pushed to the subject for that event kind. Consumers get a hidden
 * Observable for each kind, sometimes filtered by a predicate, so both sides meet only through the
 * subject fields of that one instance. The subjects are PublishSubjects, so a subscriber sees only
 * events emitted after it subscribes; nothing is buffered or replayed.
 */
package me.galmevan.core.util.events

import app.message.processor.ConnectionState
import io.reactivex.Observable
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject
import me.galmevan.core.clusterws.model.AckMessage
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.Task
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.response.TeamResponse
import me.galmevan.core.util.events2.AckEvent
import me.galmevan.core.util.events2.AppEvent
import me.galmevan.core.util.events2.BoardEvent
import me.galmevan.core.util.events2.BoardMemberEvent
import me.galmevan.core.util.events2.CastEvent
import me.galmevan.core.util.events2.ConnectionEvent
import me.galmevan.core.util.events2.ConversationEvent
import me.galmevan.core.util.events2.ProgressEvent
import me.galmevan.core.util.events2.TaskEvent
import me.galmevan.core.util.events2.TeamEvent
import me.galmevan.core.util.events2.UserProfileEvent

/**
 * The private constructor means EventBus itself is never instantiated; only its companion and
 * nested types are used.
 */
class EventBus private constructor() {

  /**
   * Write side of the bus. Each publish method builds the event for its kind and emits it at once
   * to whoever is subscribed at that moment.
   */
  interface EventPublisher {

    fun publishMessage(message: Message)

    fun publishBoardEvent(event: BoardEvent.BoardEventType, board: Board)

    fun publishBoardMemberEvent(event: BoardMemberEvent.BoardMemberEventType, member: BoardMember)

    fun publishCastEvent(event: CastEvent.CastEventType, cast: Cast)

    fun publishConnectionEvent(state: ConnectionState)

    fun publishMessageReceiptEvent(type: AckEvent.AckEventType, message: AckMessage)

    fun publishConversationThreadEvent(type: ConversationEvent.ConversationEventType, thread: ConversationThread?)

    fun publishTeamEvent(type: TeamEvent.TeamEventType, team: TeamResponse?)

    fun publishTaskEvent(type: TaskEvent.TaskEventType, task: Task?)

    fun publishUploadProgressEvent(type: ProgressEvent.ProgressStatus, progress: Int?, title: String?, message: String?)

    /**
     * Each post overload publishes through the publish method for its event kind, so a posted
     * event reaches the same subscribers.
     */
    fun post(type: BoardEvent.BoardEventType, board: Board) = publishBoardEvent(type, board)

    fun post(type: ConversationEvent.ConversationEventType, thread: ConversationThread?) = publishConversationThreadEvent(type, thread)

    fun post(type: TeamEvent.TeamEventType, team: TeamResponse?) = publishTeamEvent(type, team)

    fun post(type: AckEvent.AckEventType, message: AckMessage) = publishMessageReceiptEvent(type, message)

    fun post(type: TaskEvent.TaskEventType, task: Task?) = publishTaskEvent(type, task)

    fun post(state: ConnectionState) = publishConnectionEvent(state)

  }

  /**
   * Read side of the bus. Each call returns a new Observable, and the caller is responsible for
   * subscribing to it and disposing the subscription.
   */
  interface EventConsumer {

    fun consumeBoardMemberEvent(predicate: (BoardMemberEvent) -> Boolean): Observable<BoardMemberEvent>

    fun consumeMessage2(predicate: Predicate<in Message>): Observable<Message>

    fun consumeConversationThreadEvent(): Observable<ConversationEvent>

    fun consumeCastEvent(predicate: Predicate<in CastEvent>): Observable<CastEvent>

    fun consumeBoardEvent(predicate: (BoardEvent) -> Boolean): Observable<BoardEvent>

    fun consumeConnectionEvent2(predicate: Predicate<in ConnectionEvent>): Observable<ConnectionEvent>

    fun consumeMessageReceiptEvent(): Observable<AckEvent>

    fun consumeTaskEvent(): Observable<TaskEvent>

    fun consumeTeamEvent(): Observable<TeamEvent>

    fun consumeUploadProgressEvent(): Observable<ProgressEvent>

    fun consumeConnectionEvents(): Observable<ConnectionEvent>

    fun consumeOtherEvent(): Observable<AppEvent>

  }

  /**
   * All three getters fill and return the same instance field, so a publisher from getPublisher
   * and a consumer from getConsumer reach the same subjects.
   */
  companion object Provider {

    @Volatile
    var instance: SubjectEventBus? = null

    @Synchronized
    fun getConsumer(): EventConsumer {
      // The check and the creation run inside the synchronized method. If two threads call at
      // once, the second enters only after the first has assigned the field, so only one bus is
      // created.
      if (instance == null) {
        instance = SubjectEventBus()
      }

      // The non-null assertion is needed because Kotlin cannot smart-cast a mutable, publicly
      // settable property after the null check.
      return instance!!
    }

    /**
     * Returns the concrete class rather than an interface, which also exposes publishFriend,
     * friendStream and consumeFriend2; these are on neither interface.
     */
    @Deprecated("")
    @Synchronized
    fun getBus(): SubjectEventBus {
      if (instance == null) {
        instance = SubjectEventBus()
      }

      return instance!!
    }


    @Synchronized
    fun getPublisher(): EventPublisher {
      if (instance == null) {
        instance = SubjectEventBus()
      }


      return instance!!
    }

    /**
     * These aliases delegate to the synchronized getters, so they share the same lazily created
     * instance.
     */
    fun consumerInstance(): EventConsumer = getConsumer()

    fun producerInstance(): EventPublisher = getPublisher()

    // The JVM name differs because the instance property's getter already takes getInstance.
    @JvmName("publisherInstance")
    fun getInstance(): EventPublisher = getPublisher()

  }

  /**
   * Implements both interfaces over one PublishSubject per event kind, so publishing to one kind
   * never reaches subscribers of another.
   */
  class SubjectEventBus : EventPublisher, EventConsumer {

    private val boardSubject: PublishSubject<BoardEvent> = PublishSubject.create()

    private val boardMemberSubject: PublishSubject<BoardMemberEvent> = PublishSubject.create()
    private val conversationThreadSubject: PublishSubject<ConversationEvent> = PublishSubject.create()

    private val castSubject: PublishSubject<CastEvent> = PublishSubject.create()
    private val connectionSubject: PublishSubject<ConnectionEvent> = PublishSubject.create()
    private val messageReceiptSubject: PublishSubject<AckEvent> = PublishSubject.create()
    private val teamSubject: PublishSubject<TeamEvent> = PublishSubject.create()

    private val taskSubject: PublishSubject<TaskEvent> = PublishSubject.create()
    private val messageSubject: PublishSubject<Message> = PublishSubject.create()
    private val friendSubject: PublishSubject<UserProfileEvent> = PublishSubject.create()
    private val otherSubject: PublishSubject<AppEvent> = PublishSubject.create()


    private val uploadProgressSubject: PublishSubject<ProgressEvent> = PublishSubject.create()

    /**
     * hide() wraps the subject so callers get a plain Observable and cannot cast it back to emit,
     * complete or error it.
     */
    fun boardStream(): Observable<BoardEvent> = boardSubject.hide()

    fun boardMemberStream(): Observable<BoardMemberEvent> = boardMemberSubject.hide()

    fun castStream(): Observable<CastEvent> = castSubject.hide()

    fun friendStream(): Observable<UserProfileEvent> = friendSubject.hide()

    fun messageStream(): Observable<Message> = messageSubject.hide()


    /**
     * Reachable only through the concrete type, for example via getBus, because the publisher
     * interface has no friend method.
     */
    fun publishFriend(type: UserProfileEvent.UserProfileEventType, friend: User) {

      friendSubject.onNext(UserProfileEvent(
        type, friend
      ))
    }

    // Publisher
    override fun publishBoardEvent(event: BoardEvent.BoardEventType, board: Board) {
      boardSubject.onNext(BoardEvent(
        type = event,
        board = board
      ))
    }


    override fun publishBoardMemberEvent(event: BoardMemberEvent.BoardMemberEventType, board: BoardMember) {
      boardMemberSubject.onNext(BoardMemberEvent(
        type = event,
        member = board
      ))
    }


    override fun publishCastEvent(event: CastEvent.CastEventType, cast: Cast) {
      castSubject.onNext(CastEvent(
        type = event, cast = cast
      ))
    }


    /**
     * A connection event carries only the state, with no type field.
     */
    override fun publishConnectionEvent(state: ConnectionState) {
      connectionSubject.onNext(ConnectionEvent(
        state = state
      ))

    }

    override fun publishConversationThreadEvent(type: ConversationEvent.ConversationEventType, thread: ConversationThread?) {
      conversationThreadSubject.onNext(
        ConversationEvent(
          type = type,
          thread = thread
        )
      )
    }

    /**
     * The message is emitted as-is, without an event wrapper, so message subscribers receive
     * Message values directly.
     */
    override fun publishMessage(message: Message) {
      messageSubject.onNext(message)
    }

    override fun publishMessageReceiptEvent(type: AckEvent.AckEventType, message: AckMessage) {
      messageReceiptSubject.onNext(AckEvent(type, message))
    }

    override fun publishTeamEvent(type: TeamEvent.TeamEventType, team: TeamResponse?) {

      // An event without a team (another team's message, a member update) is handed on too.
      teamSubject.onNext(TeamEvent(type, team))
    }

    /**
     * A null task emits nothing.
     */
    override fun publishTaskEvent(type: TaskEvent.TaskEventType, task: Task?) {
      task?.let {
        taskSubject.onNext(TaskEvent(type, it))
      }
    }

    override fun publishUploadProgressEvent(type: ProgressEvent.ProgressStatus, progress: Int?, title: String?, message: String?) {
      // A null progress drops the whole event, including title and message. For example, (status,
      // null, "a", "b") emits nothing, while (status, 40, null, null) emits one event with
      // progress 40.
      progress?.let {
        uploadProgressSubject.onNext(ProgressEvent(type, it, title, message))
      }
    }


    // Consumer

    override fun consumeBoardEvent(predicate: (BoardEvent) -> Boolean): Observable<BoardEvent> {
      // filter calls the predicate on each event for each subscriber and skips those where it
      // returns false. The Kotlin lambda is SAM-converted to the Rx Predicate.
      return boardStream().filter(predicate)
    }


    override fun consumeBoardMemberEvent(predicate: (BoardMemberEvent) -> Boolean): Observable<BoardMemberEvent> {
      return boardMemberStream().filter(predicate)
    }


    override fun consumeCastEvent(predicate: Predicate<in CastEvent>): Observable<CastEvent> {
      return castStream().filter(predicate)
    }


    /**
     * Same filtering as the other predicate consumers, but over the friend stream, which only
     * publishFriend feeds.
     */
    fun consumeFriend2(predicate: (UserProfileEvent) -> Boolean): Observable<UserProfileEvent> {
      return friendStream().filter(predicate)
    }


    override fun consumeConnectionEvent2(predicate: Predicate<in ConnectionEvent>): Observable<ConnectionEvent> {
      // Built on consumeConnectionEvents, so both connection methods observe the same hidden view
      // of connectionSubject.
      return consumeConnectionEvents().filter(predicate)
    }

    override fun consumeMessage2(predicate: Predicate<in Message>): Observable<Message> {
      return messageStream().filter(predicate)
    }

    override fun consumeConnectionEvents(): Observable<ConnectionEvent> {
      return connectionSubject.hide()
    }

    /**
     * Gives subscribers the hidden view of otherSubject; as with every stream here, an AppEvent
     * reaches only those already subscribed when it is emitted.
     */
    override fun consumeOtherEvent(): Observable<AppEvent> {
      return otherSubject.hide()
    }

    override fun consumeUploadProgressEvent(): Observable<ProgressEvent> {
      return uploadProgressSubject.hide()
    }

    /**
     * Events may carry a null thread, because publishConversationThreadEvent passes the thread
     * through unchanged.
     */
    override fun consumeConversationThreadEvent(): Observable<ConversationEvent> {
      return conversationThreadSubject.hide()
    }

    override fun consumeMessageReceiptEvent(): Observable<AckEvent> {
      return messageReceiptSubject.hide()
    }

    /**
     * Events on this stream always hold a task, because publishTaskEvent drops calls with a null
     * task.
     */
    override fun consumeTaskEvent(): Observable<TaskEvent> {
      return taskSubject.hide()
    }

    /**
     * Unlike the task stream, team events may carry a null team, so subscribers must handle that
     * case.
     */
    override fun consumeTeamEvent(): Observable<TeamEvent> {
      return teamSubject.hide()
    }

  }

}
