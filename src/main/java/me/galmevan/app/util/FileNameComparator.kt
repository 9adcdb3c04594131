/*
 * Orders files by name, ignoring case, by comparing lowercased names.
 */
package me.galmevan.app.util

import java.io.File

object FileNameComparator : Comparator<File> {
    override fun compare(a: File?, b: File?): Int {
        return a!!.name.toLowerCase().compareTo(b!!.name.toLowerCase())
    }
}
