/*
 * Supplies a ContactsLoaderPresenter by resolving a TeamMemberRepository and passing it to
 * ModuleComponent.provideContactsLoaderPresenter. Instances are built through the public
 * constructor.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.contacts.ContactsLoaderPresenter;
import me.galmevan.core.database.team.TeamMemberRepository;

public final class ArticleStoreFactory implements dagger.internal.Factory<ContactsLoaderPresenter> {
  private final ModuleComponent module;

  private final Provider<TeamMemberRepository> repoProvider;

  public ArticleStoreFactory(
      ModuleComponent module, Provider<TeamMemberRepository> repoProvider) {
    this.module = module;
    this.repoProvider = repoProvider;
  }

  @Override
  public ContactsLoaderPresenter get() {
    // The repository is pulled from its provider at each call. A null presenter from the module
    // raises a NullPointerException rather than being injected.
    return provideArticleStore(module, repoProvider.get());
  }

  public static ContactsLoaderPresenter provideArticleStore(
      ModuleComponent instance, TeamMemberRepository repo) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideContactsLoaderPresenter(repo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
