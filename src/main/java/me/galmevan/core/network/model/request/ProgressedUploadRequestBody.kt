package me.galmevan.core.network.model.request

import i.b0
import i.v

import j.d_2

import java.io.File
import java.io.IOException

/**
 * Keeps the given file for the life of the instance.
 */
class ProgressedUploadRequestBody(private val file: File) : b0() {

    /**
     * Returns multipart/form-data for every instance, whatever the file holds.
     */
    override fun contentType(): v? {
        return v.b("multipart/form-data")
    }

    @Throws(IOException::class)
    override fun writeTo(sink: d_2) {
        // Writes nothing to the sink.
    }
}
