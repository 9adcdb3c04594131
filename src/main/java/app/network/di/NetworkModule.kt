/*
 * Dagger module that wires the REST stack. Moshi feeds the converter factory, and that converter,
 * the error-mapping call adapter and the OkHttp client feed Retrofit. Retrofit creates each API
 * interface, and provideApiService bundles the interfaces with the session manager, client key and
 * Moshi into one ApiService. Every API created here goes through the client's cache and
 * interceptors. The Retrofit qualified as defaultClient has no client set, so Retrofit gives it
 * its own OkHttp client without this module's cache or interceptors.
 */
package app.network.di

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import java.io.IOException
import javax.inject.Named
import javax.inject.Singleton
import me.galmevan.app.util.ContextUtils
import me.galmevan.core.network.api.AttachmentAPI
import me.galmevan.core.network.api.AuthAPI
import me.galmevan.core.network.api.BoardAPI
import me.galmevan.core.network.api.BotAPI
import me.galmevan.core.network.api.CastAPI
import me.galmevan.core.network.api.ChatAPI
import me.galmevan.core.network.api.FileAPI
import me.galmevan.core.network.api.LocationAPI
import me.galmevan.core.network.api.MiscAPI
import me.galmevan.core.network.api.ProjectAPI
import me.galmevan.core.network.api.TaskAPI
import me.galmevan.core.network.api.TeamAPI
import me.galmevan.core.network.api.TranslationAPI
import me.galmevan.core.network.api.UserAPI
import me.galmevan.core.network.api.VoipAPI
import me.galmevan.core.util.NetworkUtils
import me.galmevan.core.util.UserSessionManager
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import timber.log.Timber

@Module
class NetworkModule {

    /**
     * Every API provider below follows this pattern: a singleton made by retrofit.create. All of
     * them therefore share the base URL, converters, call adapter and client of the Retrofit
     * injected when each is first requested.
     */
    @Provides
    @Singleton
    fun provideAttachmentApi(retrofit: Retrofit): AttachmentAPI = retrofit.create(AttachmentAPI::class.java)

    @Provides
    @Singleton
    fun provideBoardApi(retrofit: Retrofit): BoardAPI = retrofit.create(BoardAPI::class.java)

    @Provides
    @Singleton
    fun provideBotApi(retrofit: Retrofit): BotAPI = retrofit.create(BotAPI::class.java)

    @Provides
    @Singleton
    fun provideCastApi(retrofit: Retrofit): CastAPI = retrofit.create(CastAPI::class.java)

    @Provides
    @Singleton
    fun provideChatApi(retrofit: Retrofit): ChatAPI = retrofit.create(ChatAPI::class.java)

    @Provides
    @Singleton
    fun provideTeamApi(retrofit: Retrofit): TeamAPI = retrofit.create(TeamAPI::class.java)

    @Provides
    @Singleton
    fun provideLocationApi(retrofit: Retrofit): LocationAPI = retrofit.create(LocationAPI::class.java)

    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthAPI = retrofit.create(AuthAPI::class.java)

    @Provides
    @Singleton
    fun provideMiscApi(retrofit: Retrofit): MiscAPI = retrofit.create(MiscAPI::class.java)

    @Provides
    @Singleton
    fun provideProjectApi(retrofit: Retrofit): ProjectAPI = retrofit.create(ProjectAPI::class.java)

    @Provides
    @Singleton
    fun provideFileApi(retrofit: Retrofit): FileAPI = retrofit.create(FileAPI::class.java)

    @Provides
    @Singleton
    fun provideTaskApi(retrofit: Retrofit): TaskAPI = retrofit.create(TaskAPI::class.java)

    @Provides
    @Singleton
    fun provideTranslationApi(retrofit: Retrofit): TranslationAPI = retrofit.create(TranslationAPI::class.java)

    @Provides
    @Singleton
    fun provideUserApi(retrofit: Retrofit): UserAPI = retrofit.create(UserAPI::class.java)

    @Provides
    @Singleton
    fun provideVoipApi(retrofit: Retrofit): VoipAPI = retrofit.create(VoipAPI::class.java)

    /**
     * Not scoped, so a new Retrofit is built each time one is injected, which happens once per
     * singleton API. Retrofit uses the first converter factory that accepts a type, and scalars is
     * added before Moshi. So String and primitive bodies are read as plain text, and every other
     * type goes to Moshi.
     */
    @Provides
    fun provideRetrofit(baseUrl: HttpUrl, converterFactory: Converter.Factory, callAdapterFactory: CallAdapter.Factory,
                       client: OkHttpClient): Retrofit =
            Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(callAdapterFactory)
                    .client(client)
                    .build()

    /**
     * Both Retrofit providers take this factory, so calls made through either of them report their
     * failures as ApiException.
     */
    @Provides
    @Singleton
    fun provideCallAdapterFactory(): CallAdapter.Factory = ErrorMappingCallAdapterFactory.create()

    /**
     * It shares its name with the other Retrofit provider, and only the qualifier lets Dagger tell
     * them apart. Calls made through it skip the connectivity check and the cache, but their
     * errors are still mapped by the same call adapter.
     */
    @Provides
    @Named("defaultClient")
    fun provideRetrofit(baseUrl: HttpUrl, converterFactory: Converter.Factory, callAdapterFactory: CallAdapter.Factory): Retrofit =
            Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(callAdapterFactory)
                    .build()

    @Provides
    @Singleton
    fun provideConverterFactory(moshi: Moshi): Converter.Factory = MoshiConverterFactory.create(moshi)

    /**
     * Moshi consults factories in the order they were added. The Wrapped factory gets the first
     * look at each type, and the reflective Kotlin factory handles the rest. A factory added after
     * KotlinJsonAdapterFactory would never see the Kotlin classes that factory already accepts.
     */
    @Provides
    @Singleton
    fun provideGson(): Moshi = Moshi.Builder()
            .add(com.serjltt.moshi.adapters.Wrapped.ADAPTER_FACTORY)
            .add(KotlinJsonAdapterFactory())
            .build()

    /**
     * Unscoped, so each injection builds a new ApiServiceImpl, though the API objects passed in
     * are the shared singletons. clientKey is whatever unqualified String the graph binds.
     */
    @Provides
    fun provideApiService(
            authAPI: AuthAPI,
            teamAPI: TeamAPI,
            userAPI: UserAPI,
            attachmentApi: AttachmentAPI,
            locationAPI: LocationAPI,
            boardAPI: BoardAPI,
            botApi: BotAPI,
            translationApi: TranslationAPI,
            projectApi: ProjectAPI,
            miscAPI: MiscAPI,
            chatAPI: ChatAPI,
            taskAPI: TaskAPI,
            voipAPI: VoipAPI,
            fileApi: FileAPI,
            castAPI: CastAPI,
            userSessionManager: UserSessionManager,
            clientKey: String,
            moshi: Moshi): ApiService {
        return ApiServiceImpl(
                authAPI, teamAPI, userAPI, attachmentApi,
                locationAPI, boardAPI, botApi, translationApi, projectApi, miscAPI,
                chatAPI, taskAPI, voipAPI, fileApi, castAPI, userSessionManager,
                clientKey, moshi
        )
    }

    /**
     * Logs each request and response, bodies included, to the app log. provideApiClient adds it
     * only to debug clients.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): HttpLoggingInterceptor =
            HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Timber.tag("OkHttp").d(message) })
                    .setLevel(HttpLoggingInterceptor.Level.BODY)

    /**
     * Sets the headers every REST call carries on the request that goes out: the app's
     * User-Agent (ContextUtils.getUserAgent) and Accept: application/json.
     */
    @Provides
    @Singleton
    fun provideInterceptor(): Interceptor = Interceptor { chain ->
        chain.proceed(chain.request().newBuilder()
                .header("User-Agent", ContextUtils.getUserAgent())
                .header("Accept", "application/json")
                .build())
    }

    /**
     * Fails a call at once when the device has no usable network, with an IOException that the
     * call adapter turns into an ApiException of kind NETWORK, so the screens show their
     * no-network message instead of waiting for a timeout.
     */
    @Provides
    @Singleton
    fun provideContextInterceptor(context: Context): Interceptor = Interceptor { chain ->
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // OkHttp reports an IOException thrown from an interceptor as the call's failure, so
            // the request never reaches the cache or the network.
            throw IOException("No network connection")
        }
        // The request passes on unchanged, because this interceptor only gates it.
        chain.proceed(chain.request())
    }

    /**
     * The client behind the REST Retrofit: the response cache, then the connectivity check and the
     * retry of failed reads as application interceptors, and the header interceptor as a network
     * interceptor, so it sees the request exactly as it is sent. The logging interceptor comes last
     * and only when debug is set.
     */
    @Provides
    @Singleton
    fun provideApiClient(loggingInterceptor: HttpLoggingInterceptor, debug: Boolean, cache: Cache,
                         headerInterceptor: Interceptor, connectivityInterceptor: Interceptor,
                         retryInterceptor: Interceptor): OkHttpClient {
        // Application interceptors run outermost first, in the order added. The connectivity check
        // therefore runs before the retry interceptor sees the request. OkHttp's cache sits
        // between application and network interceptors, so a response served from cache never
        // passes the header interceptor.
        val builder = OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(connectivityInterceptor)
                .addInterceptor(retryInterceptor)
                .addNetworkInterceptor(headerInterceptor)
        // Added after the other application interceptors, the logger is the innermost of them. It
        // logs what the connectivity and retry interceptors pass on, cached responses included. It
        // does not see the User-Agent and Accept headers, because the network interceptor adds
        // those later.
        if (debug) {
            builder.addInterceptor(loggingInterceptor)
        }
        return builder.build()
    }

}
