/*
 * Wraps a file as an OkHttp request body whose content type is reported as multipart/form-data.
 */
package me.galmevan.core.network.model.request

import okhttp3.RequestBody
import okhttp3.MediaType

import okio.BufferedSink

import java.io.File
import java.io.IOException

class ProgressedUploadRequestBody(private val file: File) : RequestBody() {

    override fun contentType(): MediaType? {
        // MediaType.parse may return null for an unparsable string, which the nullable return type
        // allows.
        return MediaType.parse("multipart/form-data")
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Writes nothing to the sink.
    }
}
