/*
 * Accepts regular files whose names don't start with a dot; a null file throws.
 */
package me.galmevan.app.util

import java.io.File
import java.io.FileFilter

object NonHiddenFileFilter: FileFilter {
    override fun accept(f: File?): Boolean {
        if (f!!.isFile && !f.name.startsWith(MediaExtensions.extensionSeparator)) {
            return true
        }
        return false
    }
}
