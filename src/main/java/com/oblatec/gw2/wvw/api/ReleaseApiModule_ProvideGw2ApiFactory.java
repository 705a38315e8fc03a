/*
 * Supplies the Gw2Api implementation for injection by passing a RestAdapter to the module's
 * provideGw2Api. get resolves the adapter from its provider on every call. It then goes through
 * proxyProvideGw2Api, which fails on a null result.
 */
package com.oblatec.gw2.wvw.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class ReleaseApiModule_ProvideGw2ApiFactory implements Factory<Gw2Api> {
  private final ReleaseApiModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public ReleaseApiModule_ProvideGw2ApiFactory(ReleaseApiModule module,
      Provider<RestAdapter> restAdapterProvider) {
    this.module = module;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public Gw2Api get() {
    return provideInstance(module, restAdapterProvider);
  }

  /**
   * Any failure building the RestAdapter comes from its provider, before the module method runs.
   */
  public static Gw2Api provideInstance(ReleaseApiModule module,
      Provider<RestAdapter> restAdapterProvider) {
    return proxyProvideGw2Api(module, restAdapterProvider.get());
  }

  public static ReleaseApiModule_ProvideGw2ApiFactory create(ReleaseApiModule module,
      Provider<RestAdapter> restAdapterProvider) {
    return new ReleaseApiModule_ProvideGw2ApiFactory(module, restAdapterProvider);
  }

  /**
   * checkNotNull throws a NullPointerException with this message when provideGw2Api returns null,
   * so injection fails at once.
   */
  public static Gw2Api proxyProvideGw2Api(ReleaseApiModule instance, RestAdapter restAdapter) {
    return Preconditions.checkNotNull(
        instance.provideGw2Api(restAdapter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
