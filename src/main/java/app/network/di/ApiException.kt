package app.network.di

import java.io.IOException
import me.galmevan.core.network.model.response.ErrorResponse
import retrofit2.Response
import retrofit2.Retrofit

/**
 * An exception happened while fulfilling a request to the API.
 */
class ApiException(message: String?, url: String?, private val response: Response<*>?,
                   val kind: Kind, cause: Throwable?, private val retrofit: Retrofit?)
    : RuntimeException(message, cause) {

    /**
     * Identifies the kind of error that occurred.
     *
     * @see ApiException.kind
     */
    enum class Kind {
        /** An [IOException] occurred while communicating to the server.  */
        NETWORK,
        /** A non-200 HTTP status code was received from the server.  */
        HTTP,
        /**
         * A 422 HTTP status code was received from the server.
         * This indicates a client error.
         */
        HTTP_422_WITH_DATA,
        /** An internal error occurred while attempting to execute a request.  */
        UNEXPECTED
    }

    /**
     * The same kinds under the name some callers use (ApiException.ErrorType.HTTP, ...): each
     * value is the Kind of the same name.
     */
    object ErrorType {
        val NETWORK = Kind.NETWORK
        val HTTP = Kind.HTTP
        val HTTP_422_WITH_DATA = Kind.HTTP_422_WITH_DATA
        val UNEXPECTED = Kind.UNEXPECTED
    }

    /**
     * The kind, as read by callers that name it the type or the error type.
     */
    val type: Kind
        get() = kind

    val errorType: Kind
        @JvmName("errorType") get() = kind

    fun getErrorType(): Kind = kind

    /**
     * Parsed once, at construction. Only HTTP errors carry a response and a Retrofit, so network
     * and unexpected errors always leave this null.
     */
    private var errorResponse: ErrorResponse? = try {
        parseErrorBody(ErrorResponse::class.java)
    } catch (e: Exception) {
        null
    }

    /**
     * Null for non-HTTP errors and when the error body has no error model.
     */
    fun getErrorModel(): ErrorResponse.ErrorModel? {
        return errorResponse?.error
    }

    val errorModel: ErrorResponse.ErrorModel?
        @JvmName("errorModel") get() = getErrorModel()

    /**
     * Returns null when there is no error body or no Retrofit. Conversion uses the Retrofit's own
     * converter chain, the same order that parses successful bodies.
     */
    fun <T> parseErrorBody(type: Class<T>): T? {
        if (response?.errorBody() == null || retrofit == null) return null
        val converter = retrofit.responseBodyConverter<T>(type, arrayOfNulls(0))
        return converter.convert(response.errorBody())
    }

    companion object Factory {

        fun createHttpError(url: String, response: Response<*>, retrofit: Retrofit): ApiException {
            // For example, a 404 with reason "Not Found" gives "404 Not Found".
            val message = response.code().toString() + " " + response.message()
            return ApiException(message, url, response, Kind.HTTP, null, retrofit)
        }

        fun createNetworkError(exception: IOException): ApiException = ApiException(
                exception.message, null, null, Kind.NETWORK, exception, null)


        fun createUnexpectedError(exception: Throwable): ApiException = ApiException(
                exception.message, null, null, Kind.UNEXPECTED, exception, null)
    }
}
