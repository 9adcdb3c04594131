/*
 * Converts between typed lists and ArrayList<Parcelable> by casting each element in order; a
 * non-Parcelable element makes toParcelables throw ClassCastException.
 */
package me.galmevan.core.util

import android.os.Parcelable
import java.util.ArrayList

object ParcelUtils {

    fun <T> toList(parcelables: ArrayList<Parcelable>): List<T> {
        val res = ArrayList<T>()
        for (p in parcelables) {
            res.add(p as T)
        }
        return res
    }

    fun <T> toParcelables(list: List<T>): ArrayList<Parcelable> {
        val parcelables = ArrayList<Parcelable>()
        for (o in list) {
            parcelables.add(o as Parcelable)
        }
        return parcelables
    }
}
