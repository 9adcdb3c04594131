/*
 * Accepts directories whose names don't start with a dot; a null file throws.
 */
package me.galmevan.app.util

import java.io.File
import java.io.FileFilter

object NonHiddenDirectoryFilter: FileFilter{
    override fun accept(f: File?): Boolean {
        if (f!!.isDirectory && !f.name.startsWith(MediaExtensions.extensionSeparator)) {
            return true
        }
        return false
    }
}
