/*
 * Assembles one ApiService by reading every dependency from its provider when get() runs and
 * handing them, with the NetworkModule, to the module's own provideApiService. The constructor and
 * create() only store the module and providers, so no dependency is built until get() runs. get()
 * forwards to the static provideApiService, the one place that calls the module and rejects a null
 * result. Callers that already hold the fifteen API objects, the session manager, the String and
 * the Moshi value can therefore build the service without a factory instance.
 */
package app.network.di;

import javax.inject.Provider;

import me.galmevan.core.network.api.AttachmentAPI;
import me.galmevan.core.network.api.AuthAPI;
import me.galmevan.core.network.api.BoardAPI;
import me.galmevan.core.network.api.BotAPI;
import me.galmevan.core.network.api.CastAPI;
import me.galmevan.core.network.api.ChatAPI;
import me.galmevan.core.network.api.FileAPI;
import me.galmevan.core.network.api.LocationAPI;
import me.galmevan.core.network.api.MiscAPI;
import me.galmevan.core.network.api.ProjectAPI;
import me.galmevan.core.network.api.TaskAPI;
import me.galmevan.core.network.api.TeamAPI;
import me.galmevan.core.network.api.TranslationAPI;
import me.galmevan.core.network.api.UserAPI;
import me.galmevan.core.network.api.VoipAPI;

import me.galmevan.core.util.UserSessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds the single ApiService from fifteen API interfaces, the session manager, a String and a
 * com.squareup.moshi.Moshi value. Nothing is cached here, so every get() resolves all eighteen providers again and
 * calls the module again.
 */
public final class ApiServiceFactory implements Factory<ApiService> {
  /**
   * Receiver for provideApiService; it is kept as given and is only dereferenced inside get().
   */
  private final NetworkModule module;

  private final Provider<AuthAPI> authProvider;

  private final Provider<TeamAPI> teamProvider;

  private final Provider<UserAPI> userProvider;

  private final Provider<AttachmentAPI> attachmentProvider;

  private final Provider<LocationAPI> locationProvider;

  private final Provider<BoardAPI> boardProvider;

  private final Provider<BotAPI> botProvider;

  private final Provider<TranslationAPI> translationProvider;

  private final Provider<ProjectAPI> projectProvider;

  private final Provider<MiscAPI> miscProvider;

  private final Provider<ChatAPI> chatProvider;

  private final Provider<TaskAPI> taskProvider;

  private final Provider<VoipAPI> voipProvider;

  private final Provider<FileAPI> fileProvider;

  private final Provider<CastAPI> castProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  /**
   * Its value reaches the module as the str argument of provideApiService.
   */
  private final Provider<String> baseUrlProvider;

  /**
   * Its Moshi value reaches the module as the gson argument, after the fifteen API objects, the
   * session manager and the String.
   */
  private final Provider<com.squareup.moshi.Moshi> gsonProvider;

  /**
   * Stores the module and providers without calling any of them, so construction builds nothing; a
   * null argument is not checked here and only shows up as a NullPointerException when get() uses
   * it.
   */
  public ApiServiceFactory(NetworkModule module, Provider<AuthAPI> authProvider,
      Provider<TeamAPI> teamProvider, Provider<UserAPI> userProvider,
      Provider<AttachmentAPI> attachmentProvider, Provider<LocationAPI> locationProvider,
      Provider<BoardAPI> boardProvider, Provider<BotAPI> botProvider,
      Provider<TranslationAPI> translationProvider, Provider<ProjectAPI> projectProvider,
      Provider<MiscAPI> miscProvider, Provider<ChatAPI> chatProvider,
      Provider<TaskAPI> taskProvider, Provider<VoipAPI> voipProvider,
      Provider<FileAPI> fileProvider, Provider<CastAPI> castProvider,
      Provider<UserSessionManager> userSessionManagerProvider, Provider<String> baseUrlProvider,
      Provider<com.squareup.moshi.Moshi> gsonProvider) {
    this.module = module;
    this.authProvider = authProvider;
    this.teamProvider = teamProvider;
    this.userProvider = userProvider;
    this.attachmentProvider = attachmentProvider;
    this.locationProvider = locationProvider;
    this.boardProvider = boardProvider;
    this.botProvider = botProvider;
    this.translationProvider = translationProvider;
    this.projectProvider = projectProvider;
    this.miscProvider = miscProvider;
    this.chatProvider = chatProvider;
    this.taskProvider = taskProvider;
    this.voipProvider = voipProvider;
    this.fileProvider = fileProvider;
    this.castProvider = castProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.baseUrlProvider = baseUrlProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ApiService get() {
    // Java evaluates these arguments left to right, so providers are read in parameter order,
    // authProvider first and gsonProvider last; if one throws, the later ones are not read and the
    // module is not called.
    return provideApiService(module, authProvider.get(), teamProvider.get(), userProvider.get(), attachmentProvider.get(), locationProvider.get(), boardProvider.get(), botProvider.get(), translationProvider.get(), projectProvider.get(), miscProvider.get(), chatProvider.get(), taskProvider.get(), voipProvider.get(), fileProvider.get(), castProvider.get(), userSessionManagerProvider.get(), baseUrlProvider.get(), gsonProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same nineteen arguments in the same order.
   */
  public static ApiServiceFactory create(NetworkModule module, Provider<AuthAPI> authProvider,
      Provider<TeamAPI> teamProvider, Provider<UserAPI> userProvider,
      Provider<AttachmentAPI> attachmentProvider, Provider<LocationAPI> locationProvider,
      Provider<BoardAPI> boardProvider, Provider<BotAPI> botProvider,
      Provider<TranslationAPI> translationProvider, Provider<ProjectAPI> projectProvider,
      Provider<MiscAPI> miscProvider, Provider<ChatAPI> chatProvider,
      Provider<TaskAPI> taskProvider, Provider<VoipAPI> voipProvider,
      Provider<FileAPI> fileProvider, Provider<CastAPI> castProvider,
      Provider<UserSessionManager> userSessionManagerProvider, Provider<String> baseUrlProvider,
      Provider<com.squareup.moshi.Moshi> gsonProvider) {
    return new ApiServiceFactory(module, authProvider, teamProvider, userProvider, attachmentProvider, locationProvider, boardProvider, botProvider, translationProvider, projectProvider, miscProvider, chatProvider, taskProvider, voipProvider, fileProvider, castProvider, userSessionManagerProvider, baseUrlProvider, gsonProvider);
  }

  /**
   * Can be called directly with already-built objects; it adds nothing to the module call except
   * the null check below, and its parameter order must match the order in which get() supplies
   * values.
   */
  public static ApiService provideApiService(NetworkModule instance, AuthAPI authAPI, TeamAPI teamAPI,
      UserAPI userAPI, AttachmentAPI attachmentAPI, LocationAPI locationAPI, BoardAPI boardAPI,
      BotAPI botAPI, TranslationAPI translationAPI, ProjectAPI projectAPI, MiscAPI miscAPI,
      ChatAPI chatAPI, TaskAPI taskAPI, VoipAPI voipAPI, FileAPI fileAPI,
      CastAPI castAPI, UserSessionManager userSessionManager, String str, com.squareup.moshi.Moshi gson) {
    // If the module returns null, checkNotNull throws NullPointerException with this message, so
    // neither this method nor get() ever returns null.
    return Preconditions.checkNotNull(instance.provideApiService(authAPI, teamAPI, userAPI, attachmentAPI, locationAPI, boardAPI, botAPI, translationAPI, projectAPI, miscAPI, chatAPI, taskAPI, voipAPI, fileAPI, castAPI, userSessionManager, str, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
