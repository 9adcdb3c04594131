/*
 * Open base class with nullable action, code, type and id fields.
 */
package me.galmevan.core.clusterws.model

open class BaseModel {

    var action: String? = null
    var code: Int? = null
    var type: String? = ""
    var id: String? = ""
}
