package me.galmevan.core.network.model.response

import c.l.a.e_2
import me.galmevan.core.network.model.MetaData

/**
 * This is not a data class, so it has no generated equals, copy or toString.
 */
class ListMemberResponse<T>(
    @e_2(name = "new_members") var listData: List<T>? = null,
    var metaData: MetaData? = null

)
