/*
 * Supplies ReleaseApiModule.provideOkHttpClient to the dependency graph. create and the
 * constructor bind one module instance, and get, provideInstance and proxyProvideOkHttpClient each
 * forward to it, so every get call builds a new OkHttpClient.
 */
package com.oblatec.gw2.wvw.api;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for the OkHttpClient, built by ReleaseApiModule.provideOkHttpClient.
 */
public final class ReleaseApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * The module is fixed at construction and is asked again on each get.
   */
  private final ReleaseApiModule module;

  public ReleaseApiModule_ProvideOkHttpClientFactory(ReleaseApiModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module);
  }

  public static OkHttpClient provideInstance(ReleaseApiModule module) {
    return proxyProvideOkHttpClient(module);
  }

  public static ReleaseApiModule_ProvideOkHttpClientFactory create(ReleaseApiModule module) {
    return new ReleaseApiModule_ProvideOkHttpClientFactory(module);
  }

  public static OkHttpClient proxyProvideOkHttpClient(ReleaseApiModule instance) {
    // If the module returns null, the call fails here with this message instead of handing null to
    // an injection site.
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
