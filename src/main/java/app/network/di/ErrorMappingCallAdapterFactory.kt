/*
 * Wraps Retrofit's RxJava 2 call adapter so that every error an API stream emits reaches
 * subscribers as an ApiException. get lets RxJava2CallAdapterFactory build the normal adapter for
 * the declared return type, then wraps it with the Retrofit instance and the raw return class.
 * adapt gets the stream from the wrapped adapter and adds an error-resumption step that maps the
 * throwable through toApiException, while values and completion pass through unchanged.
 */
package app.network.di

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class ErrorMappingCallAdapterFactory private constructor() : CallAdapter.Factory() {

    private val rxAdapterFactory = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val rawType = CallAdapter.Factory.getRawType(returnType)
        // The raw class is the outer type, for example Single for a Single<User> return type, and
        // adapt compares it to choose which stream type to cast to.
        return ErrorMappingCallAdapter(retrofit, rxAdapterFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, *>, rawType)
    }

    private class ErrorMappingCallAdapter<R>(
            private val retrofit: Retrofit,
            private val wrappedAdapter: CallAdapter<R, *>,
            private val rawType: Class<*>)
        : CallAdapter<R, Any> {

        override fun responseType(): Type {
            return wrappedAdapter.responseType()
        }

        override fun adapt(call: Call<R>): Any? {
            val isCompletable = rawType == Completable::class.java
            val isFlowable = rawType == Flowable::class.java
            val isSingle = rawType == Single::class.java
            val isMaybe = rawType == Maybe::class.java
            // For any raw class other than the five RxJava 2 stream types, adapt returns null
            // instead of a stream.
            if (rawType != Observable::class.java && !isFlowable && !isSingle && !isMaybe && !isCompletable) {
                return null
            }

            // Re-emit every failure of the wrapped stream as an ApiException
            return when {
                isFlowable -> (wrappedAdapter.adapt(call) as Flowable<R>)
                        .onErrorResumeNext { e: Throwable -> Flowable.error<R>(toApiException(e)) }
                isSingle -> (wrappedAdapter.adapt(call) as Single<R>)
                        .onErrorResumeNext { e: Throwable -> Single.error<R>(toApiException(e)) }
                isMaybe -> (wrappedAdapter.adapt(call) as Maybe<R>)
                        .onErrorResumeNext { e: Throwable -> Maybe.error<R>(toApiException(e)) }
                isCompletable -> (wrappedAdapter.adapt(call) as Completable)
                        .onErrorResumeNext { e -> Completable.error(toApiException(e)) }
                else -> (wrappedAdapter.adapt(call) as Observable<R>)
                        .onErrorResumeNext { e: Throwable -> Observable.error<R>(toApiException(e)) }
            }
        }

        /**
         * HTTP errors are checked first and IOExceptions second, which covers the one the
         * connectivity interceptor throws. Anything else becomes UNEXPECTED, with the original
         * throwable kept as its cause.
         */
        private fun toApiException(e: Throwable): ApiException {
            if (e is HttpException) {
                val response = e.response()!!
                // The URL is read from the raw OkHttp response, so it is the request that actually
                // went out. Passing retrofit lets the new ApiException decode the error body into
                // an ErrorResponse with the same converters while it is constructed.
                return ApiException.createHttpError(response.raw().request().url().toString(), response, retrofit)
            }
            return if (e is IOException) ApiException.createNetworkError(e) else ApiException.createUnexpectedError(e)
        }


    }

    companion object {

        /**
         * Creates a new error-mapping call adapter factory.
         */
        fun create(): CallAdapter.Factory {
            return ErrorMappingCallAdapterFactory()
        }
    }
}
