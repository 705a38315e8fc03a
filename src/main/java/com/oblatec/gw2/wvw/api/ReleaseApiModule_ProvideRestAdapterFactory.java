/*
 * Supplies the RestAdapter for injection from the module's provideRestAdapter, given a Client and
 * a Gson instance. Calling get resolves both dependencies from their providers, client first, then
 * calls the module method. A null result fails immediately. Client is itself produced by
 * ApiModule_ProvideClientFactory.
 */
package com.oblatec.gw2.wvw.api;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.RestAdapter;
import retrofit.client.Client;

public final class ReleaseApiModule_ProvideRestAdapterFactory implements Factory<RestAdapter> {
  private final ReleaseApiModule module;
  private final Provider<Client> clientProvider;
  private final Provider<Gson> gsonProvider;

  public ReleaseApiModule_ProvideRestAdapterFactory(ReleaseApiModule module,
      Provider<Client> clientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RestAdapter get() {
    return provideInstance(module, clientProvider, gsonProvider);
  }

  public static RestAdapter provideInstance(ReleaseApiModule module,
      Provider<Client> clientProvider, Provider<Gson> gsonProvider) {
    // Both providers are queried on every call, so whether instances are shared depends on how
    // those providers are scoped.
    return proxyProvideRestAdapter(module, clientProvider.get(), gsonProvider.get());
  }

  public static ReleaseApiModule_ProvideRestAdapterFactory create(ReleaseApiModule module,
      Provider<Client> clientProvider, Provider<Gson> gsonProvider) {
    return new ReleaseApiModule_ProvideRestAdapterFactory(module, clientProvider, gsonProvider);
  }

  /**
   * checkNotNull throws a NullPointerException with this message if provideRestAdapter returns
   * null, so a missing adapter is caught before any API call.
   */
  public static RestAdapter proxyProvideRestAdapter(ReleaseApiModule instance, Client client,
      Gson gson) {
    return Preconditions.checkNotNull(
        instance.provideRestAdapter(client, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
