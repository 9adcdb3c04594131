package me.galmevan.app.dialogs

import me.galmevan.app.base.AppBaseView
import me.galmevan.app.base.dialog.BaseMvpDialogFragment

class InstanceKeys : BaseMvpDialogFragment<Any>(), AppBaseView {
    /**
     * The keys can only be reassigned inside this companion; outside code reads them through the
     * getters.
     */
    companion object {
        private var userKey = "USER_INSTANCE"
        private var boardIdKey = "BOARD_ID_INSTANCE"

        fun getBoardIdKey(): String = boardIdKey
        fun getUserKey(): String = userKey
    }
}
