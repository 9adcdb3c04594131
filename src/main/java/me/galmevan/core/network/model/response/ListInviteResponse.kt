package me.galmevan.core.network.model.response

import android.os.Parcelable
import c.l.a.e_2
import me.galmevan.core.network.model.MetaData

/**
 * T must be Parcelable, unlike the other list wrappers here.
 */
data class ListInviteResponse<T : Parcelable>(
    @e_2(name = "invitations") var listData: List<T>? = null,
    var metaData: MetaData? = null

)
