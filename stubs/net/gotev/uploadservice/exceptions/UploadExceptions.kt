// Stand-in for Android Upload Service (not served by any registry here): only the members this app calls.
// The errors UploadService passes to UploadTaskObserver.onError.
package net.gotev.uploadservice.exceptions

import net.gotev.uploadservice.network.ServerResponse

/** The upload was stopped with UploadService.stopUpload. */
class UserCancelledUploadException : Throwable("Upload cancelled by user")

/** The server answered with an error status. */
class UploadError(val serverResponse: ServerResponse) : Throwable("Upload error: HTTP ${serverResponse.code}")
