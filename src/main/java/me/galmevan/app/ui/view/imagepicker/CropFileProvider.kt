/*
 * A content provider that reports successful creation but answers every query, type lookup,
 * insert, delete and update with null or zero, so these calls serve no data. Its companion holds a
 * content URI and a map from file suffix to MIME type for JPEG files.
 */
package me.galmevan.app.ui.view.imagepicker

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import java.util.HashMap

internal class CropFileProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int = 0

    companion object {

        /**
         * Parsed once, when the companion object is first accessed.
         */
        val authorityUri = Uri.parse("content://me.galmevan.crop/")
        private val mimeTypes = HashMap<String, String>()

        init {

            // Both the .jpg and .jpeg suffixes map to the same image/jpeg type.
            mimeTypes.put(".jpg", "image/jpeg")
            mimeTypes.put(".jpeg", "image/jpeg")
        }
    }
}
