// Stand-in for Android Upload Service (not served by any registry here): only the members this app calls.
// The server's answer to an upload, as passed to UploadTaskObserver.
package net.gotev.uploadservice.network

/**
 * Lacks the library's bodyString and isSuccessful properties.
 */
class ServerResponse(
    val code: Int,
    val body: ByteArray,
    val headers: Map<String, String>
)
