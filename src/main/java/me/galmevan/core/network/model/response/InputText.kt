/*
 * Holds an entered text together with its email, numeric type and code.
 */
package me.galmevan.core.network.model.response

data class InputText(
    var id: String ?= null,
    var email: String ?= "",
    var text: String ?= null,
    var type: Int = 0,
    var code: Int = 0
) : BaseResponse() {

    /**
     * Values for type; the default of 0 equals TYPE_EMAIL.
     */
    companion object {
        const val TYPE_EMAIL = 0
        const val TYPE_TASK_CHECKLIST = 1
    }
}
