/*
 * Supplies two singletons to the dependency graph: an interceptor that repeats GET and HEAD calls
 * after an IOException, and a size-limited disk cache under a subfolder of the given directory.
 * The interceptor keeps no state between calls.
 */
package app.network.di

import dagger.Module
import dagger.Provides
import java.io.File
import java.io.IOException
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.Interceptor

/**
 * The OkHttp pieces that keep the REST client usable over a poor connection: the on-disk response
 * cache and the interceptor that tries a failed read again.
 */
@Module
class CacheModule {

    /**
     * Tries a GET or HEAD call again when it fails with an IOException (a dropped connection or a
     * timeout), up to MAX_ATTEMPTS attempts in all, and passes the last failure on. Other methods
     * are sent once, since repeating them could repeat their effect on the server. The component
     * wires this as its retry interceptor.
     */
    @Provides
    @Singleton
    fun provideCacheDir(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        // GET and HEAD get three tries and anything else gets one; a POST that times out, for
        // example, throws at once.
        val attempts = if (request.method() == "GET" || request.method() == "HEAD") MAX_ATTEMPTS else 1
        var failure: IOException? = null
        for (attempt in 1..attempts) {
            try {
                return@Interceptor chain.proceed(request)
            } catch (e: IOException) {
                failure = e
            }
        }
        // Reached only after every try failed: the loop runs at least once and each failed pass
        // sets failure, so it is not null here.
        throw failure!!
    }

    /**
     * The HTTP response cache, kept in its own "http" folder under dir (the app's cache dir) so
     * that clearing it leaves the other caches there alone, and limited to CACHE_SIZE bytes.
     */
    @Provides
    @Singleton
    fun provideFileCache(dir: File): Cache = Cache(File(dir, "http"), CACHE_SIZE)

    companion object {
        private const val MAX_ATTEMPTS = 3
        // 10 × 1024 × 1024 = 10,485,760 bytes.
        private const val CACHE_SIZE = 10L * 1024 * 1024
    }
}
