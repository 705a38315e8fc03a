/*
 * Supplies a Retrofit Client for injection by handing an OkHttpClient to the module's
 * provideClient. get takes a fresh value from the OkHttpClient provider on every call, then passes
 * it through proxyProvideClient. A null result fails at once instead of being injected.
 */
package com.oblatec.gw2.wvw.api;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.client.Client;

public final class ApiModule_ProvideClientFactory implements Factory<Client> {
  private final ApiModule module;
  private final Provider<OkHttpClient> clientProvider;

  public ApiModule_ProvideClientFactory(ApiModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public Client get() {
    return provideInstance(module, clientProvider);
  }

  /**
   * Resolves the OkHttpClient dependency first, so any failure in that provider surfaces before
   * the module is called.
   */
  public static Client provideInstance(ApiModule module, Provider<OkHttpClient> clientProvider) {
    return proxyProvideClient(module, clientProvider.get());
  }

  public static ApiModule_ProvideClientFactory create(ApiModule module,
      Provider<OkHttpClient> clientProvider) {
    return new ApiModule_ProvideClientFactory(module, clientProvider);
  }

  /**
   * checkNotNull throws a NullPointerException carrying this message if provideClient returns
   * null.
   */
  public static Client proxyProvideClient(ApiModule instance, OkHttpClient client) {
    return Preconditions.checkNotNull(
        instance.provideClient(client),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
