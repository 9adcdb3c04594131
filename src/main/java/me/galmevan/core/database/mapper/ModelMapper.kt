/*
 * Converts network response objects into the local database models for users, team members, board
 * members, boards, casts, cast subscribers, tasks, checklists, attachments, storage files,
 * announcements and conference participants. The object holds no state, so any mapper can be
 * called from any thread. Mappers build on each other: user data always goes through mapUser, and
 * mapTask builds its child checklists and attachments, and through them storage files, with the
 * same per-item mappers. Several mappers use !! on nested parts they need, so a response without
 * them throws NullPointerException instead of returning a partly filled model.
 */
package me.galmevan.core.database.mapper

import android.text.TextUtils

import me.galmevan.core.database.cast.CastRepositoryImpl
import me.galmevan.core.database.model.App
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.CastSubscriber
import me.galmevan.core.database.model.ChatAnnouncement
import me.galmevan.core.database.model.StorageFile
import me.galmevan.core.database.model.Task
import me.galmevan.core.database.model.TaskAttachment
import me.galmevan.core.database.model.TaskChecklist
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.response.AnnouncementResponse
import me.galmevan.core.network.model.response.BoardMemberResponse
import me.galmevan.core.network.model.response.BoardMembershipResponse
import me.galmevan.core.network.model.response.BoardResponse
import me.galmevan.core.network.model.response.CastResponse
import me.galmevan.core.network.model.response.CastSubsciberResponse
import me.galmevan.core.network.model.response.ChecklistResponse
import me.galmevan.core.network.model.response.FileResponse
import me.galmevan.core.network.model.response.GetAllBoardResponse
import me.galmevan.core.network.model.response.MemberResponse
import me.galmevan.core.network.model.response.RoomResponse
import me.galmevan.core.network.model.response.TaskResponse
import me.galmevan.core.network.model.response.UserResponse
import me.galmevan.core.util.Base64Helper
import me.galmevan.core.util.DateUtils2
import me.galmevan.core.util.StringUtils

object ModelMapper {

  /**
   * Builds a User from an App, so the app id becomes the user id and the app description becomes
   * the summary; all other User fields keep their defaults.
   */
  fun mapAppToUser(app: App): User {
    return User().apply {
      id = app.appId
      name = app.appName
      summary = app.desc
      lastModified = app.lastModified
    }
  }

  fun mapUser(userResponse: UserResponse): User {
    return User().apply {
      id = userResponse.userID
      name = userResponse.userName
      email = userResponse.email
      summary = userResponse.summary
      isVerified = userResponse.isVerified
      isBlocked = userResponse.isBlocked
      title = userResponse.title
      company = userResponse.company
      lastModified = userResponse.lastModified
    }
  }

  /**
   * The team member id is the user id, and the nested user is a full mapUser of the same response,
   * so the role is the only field that belongs to the team member alone.
   */
  fun mapTeamMember(response: UserResponse): TeamMember {
    return TeamMember().apply {
      id = response.userID
      role = response.role
      user = mapUser(response)
    }
  }

  /**
   * Throws NullPointerException when the response has no user. The silenced flag is stored as
   * status 1, otherwise 0.
   */
  fun mapBoardMember(boardMemberResponse: BoardMemberResponse, boardId: String): BoardMember {
    val user = mapUser(boardMemberResponse.user!!)
    val boardMember = BoardMember(boardId, user)
    boardMember.affiliation = boardMemberResponse.affiliation
    boardMember.status = if (boardMemberResponse.isSilenced) 1 else 0
    boardMember.isShowPhoneNumber = boardMemberResponse.isShowPhoneNumber
    return boardMember
  }

  /**
   * Each missing nested part is replaced by a default-constructed response, so a board is still
   * built and takes whatever defaults those classes carry. The last argument is the time of
   * mapping passed through DateUtils2.toUtcMillis, not a server time.
   */
  fun mapBoardWithMembership(boardResponseWithMembership: GetAllBoardResponse): Board {
    val boardResponse = boardResponseWithMembership.boardResponse ?: BoardResponse()
    val membershipResponse = boardResponseWithMembership.membership ?: BoardMembershipResponse()
    val roomResponse = boardResponse.roomResponse ?: RoomResponse()
    val memberResponse = roomResponse.members ?: MemberResponse()
    val board = Board(
            boardResponse.boardID,
            boardResponse.boardName,
            membershipResponse.affiliation,
            membershipResponse.isSilence,
            boardResponse.senders,
            memberResponse.count,
            DateUtils2.toUtcMillis(System.currentTimeMillis())
    )
    board.description = boardResponse.description
    board.plan = boardResponse.plan
    board.creatorName = boardResponse.creatorName
    return board
  }

  /**
   * Unlike mapBoardWithMembership, the affiliation is fixed to "owner" and silence to false, and
   * creatorName is not copied. The member count falls back to 0 when the room or its members are
   * absent.
   */
  fun mapBoard(boardResponse: BoardResponse): Board {
    val roomResponse = boardResponse.roomResponse
    val memberResponse = roomResponse?.members
    val board = Board(
            boardResponse.boardID,
            boardResponse.boardName,
            "owner",
            false,
            boardResponse.senders,
            memberResponse?.count ?: 0,
            DateUtils2.toUtcMillis(System.currentTimeMillis())
    )
    board.description = boardResponse.description
    board.plan = boardResponse.plan
    return board
  }

  /**
   * A null response gives a default Cast() rather than null. The affiliation is always the admin
   * affiliation, whatever the response holds.
   */
  fun mapCast(castResponse: CastResponse?): Cast {
    return if (castResponse != null) {
      Cast(
              castResponse.id,
              castResponse.name,
              castResponse.desc,
              castResponse.plan,
              castResponse.creatorUserName,
              CastRepositoryImpl.adminAffiliation(),
              castResponse.subsCount,
              castResponse.lastModified
      )
    } else Cast()
  }

  /**
   * Throws when the response lacks a user or a subscription, because both are read with !!.
   */
  fun mapCastSubscriber(castSubscriberResponse: CastSubsciberResponse, castId: String): CastSubscriber {
    val userResponse = castSubscriberResponse.user!!
    // Composite id built from parts of the user id and the cast id
    val id = String.format("%s-%s", StringUtils.firstHalf(userResponse.userID, "-"), StringUtils.secondHalf(castId, "-"))
    val userId = castSubscriberResponse.user?.userID ?: ""
    val affiliation: Int
    // The admin and subscriber roles map to their codes. Every other role, including unknown ones,
    // maps to none.
    affiliation = if (castSubscriberResponse.subscription!!.affiliation == CastRepositoryImpl.adminRole()) {
      CastRepositoryImpl.adminAffiliation()
    } else if (castSubscriberResponse.subscription!!.affiliation == CastRepositoryImpl.SUBSCRIBER_ROLE) CastRepositoryImpl.subscriberAffiliation else CastRepositoryImpl.noneAffiliation()
    return CastSubscriber(id, castId, userId, affiliation)
  }

  /**
   * Every task mapped here is marked as assigner, and status is 1 when completed, otherwise 0. The
   * count fields are copied from the server and are not derived from the list sizes, so they can
   * differ from the lengths of the lists built below.
   */
  fun mapTask(taskResponse: TaskResponse): Task {
    val task = Task()
    task.id = taskResponse.id
    task.title = taskResponse.title
    task.dueDate = taskResponse.dueDate
    task.description = taskResponse.desc
    task.priority = taskResponse.priority
    task.assigneeCount = taskResponse.assigneesCount
    task.attachmentCount = taskResponse.attachmentCount
    task.checkListCount = taskResponse.checklistsCount
    task.checkedCheckListCount = taskResponse.checkedChecklistsCount
    task.status = if (taskResponse.isCompleted) 1 else 0
    task.createdTimestamp = taskResponse.createdTime
    task.lastModified = taskResponse.lastModified
    task.isAssigner = true

    // Absent assignee, checklist or attachment lists become empty lists, so task.assignees,
    // checklists and attachments are never null after mapping.
    val assignees = ArrayList<User>()
    val assigneesResponse = taskResponse.assignees
    if (assigneesResponse != null) {
      for (userResponse in assigneesResponse) {
        assignees.add(mapUser(userResponse))
      }
    }
    task.assignees = assignees

    val checklists = ArrayList<TaskChecklist>()
    val checklistsResponse = taskResponse.checklists
    if (checklistsResponse != null) {
      for (checklistResponse in checklistsResponse) {
        // taskResponse.id!! is evaluated only inside the loop. A task without an id still maps
        // when its lists are empty, but throws as soon as it has one checklist or attachment.
        checklists.add(mapTaskChecklist(checklistResponse, taskResponse.id!!))
      }
    }
    task.checklists = checklists

    val attachments = ArrayList<TaskAttachment>()
    val attachmentsResponse = taskResponse.attachments
    if (attachmentsResponse != null) {
      for (fileResponse in attachmentsResponse) {
        attachments.add(mapTaskAttachment(fileResponse, taskResponse.id!!))
      }
    }
    task.attachments = attachments
    return task
  }

  /**
   * The text is copied only when non-null, so otherwise description keeps the TaskChecklist
   * default.
   */
  fun mapTaskChecklist(checklistResponse: ChecklistResponse, taskId: String): TaskChecklist {
    val checklist = TaskChecklist()
    checklist.id = checklistResponse.id
    checklist.status = if (checklistResponse.isChecked) 1 else 0
    val text = checklistResponse.text
    if (text != null) checklist.description = text
    checklist.taskId = taskId
    return checklist
  }

  /**
   * The attachment id and the id of its storage file are both the file response id.
   */
  fun mapTaskAttachment(fileResponse: FileResponse, taskId: String): TaskAttachment {
    val attachment = TaskAttachment()
    val storageFile = mapStorageFile(fileResponse)
    attachment.id = fileResponse.id
    attachment.taskId = taskId
    attachment.storageFile = storageFile
    return attachment
  }

  fun mapStorageFile(fileResponse: FileResponse): StorageFile {
    val storageFile = StorageFile()
    storageFile.id = fileResponse.id
    storageFile.name = fileResponse.originalName
    storageFile.size = fileResponse.size
    storageFile.type = fileResponse.type
    storageFile.mimeType = fileResponse.mimetype
    storageFile.extension = fileResponse.extension
    // The URLs are assigned only when present, so a missing URL leaves the StorageFile default in
    // place.
    if (fileResponse.originalURL != null) storageFile.originalURL = fileResponse.originalURL
    if (fileResponse.thumbnailURL != null) storageFile.thumbnailURL = fileResponse.thumbnailURL
    storageFile.createdTime = fileResponse.createdTime
    return storageFile
  }

  /**
   * Optional ids and the announcer name are copied only when non-null, so the ChatAnnouncement
   * defaults remain otherwise.
   */
  fun mapChatAnnouncement(announcementResponse: AnnouncementResponse): ChatAnnouncement {
    val announcement = ChatAnnouncement()
    announcement.id = announcementResponse.id
    announcement.text = announcementResponse.text
    if (announcementResponse.messageID != null) {
      announcement.messageID = announcementResponse.messageID
    }
    if (announcementResponse.messageServerID != null) {
      announcement.messageServerId = announcementResponse.messageServerID
    }
    if (announcementResponse.announcerUserID != null) {
      announcement.announcerUserID = announcementResponse.announcerUserID
    }
    announcement.type = announcementResponse.type
    if (announcementResponse.announcerName != null) {
      announcement.announcerName = announcementResponse.announcerName
    }
    // TextUtils.isEmpty is true for both null and "", so the !! below cannot fail, and an empty
    // thumbnail leaves mediaThumb unset.
    if (!TextUtils.isEmpty(announcementResponse.thumbnail)) {
      announcement.mediaThumb = Base64Helper.decodeBase64(announcementResponse.thumbnail!!)
    }
    announcement.createdTime = announcementResponse.createdTime
    return announcement
  }

  /**
   * A conference participant as a User, with its state in the conference ("invited",
   * "connected", ...).
   */
  fun mapConferenceParticipant(participant: me.galmevan.core.network.model.response.ConferenceParticipantResponse): User {
    // The participant is passed straight to mapUser, which compiles only because the participant
    // response is a UserResponse. The user fields are mapped first and then the conference state
    // is added.
    return mapUser(participant).apply {
      state = participant.state
    }
  }
}
