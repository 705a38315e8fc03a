/*
 * Builds the object graph that supplies the Gw2Api. The builder fills in any module left unset.
 * initialize then chains one provider per binding, from the HTTP client through the Gson converter
 * and REST adapter to the API, and gw2Api() pulls the end of that chain. Each provider is wrapped
 * in DoubleCheck, so a binding is created on first use and then shared by later calls on the same
 * component.
 */
package com.oblatec.gw2.wvw;

import com.oblatec.gw2.wvw.api.ApiModule;
import com.oblatec.gw2.wvw.api.ApiModule_ProvideClientFactory;
import com.oblatec.gw2.wvw.api.ApiModule_ProvideGsonFactory;
import com.oblatec.gw2.wvw.api.Gw2Api;
import com.oblatec.gw2.wvw.api.ReleaseApiModule;
import com.oblatec.gw2.wvw.api.ReleaseApiModule_ProvideGw2ApiFactory;
import com.oblatec.gw2.wvw.api.ReleaseApiModule_ProvideOkHttpClientFactory;
import com.oblatec.gw2.wvw.api.ReleaseApiModule_ProvideRestAdapterFactory;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.RestAdapter;
import retrofit.client.Client;

public final class DaggerGw2Component implements Gw2Component {
  private Provider<Client> provideClientProvider;
  private Provider<Gson> provideGsonProvider;
  private Provider<Gw2Api> provideGw2ApiProvider;
  private Provider<OkHttpClient> provideOkHttpClientProvider;
  private Provider<RestAdapter> provideRestAdapterProvider;

  private DaggerGw2Component(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Shortcut for a component that uses default instances of both modules.
   */
  public static Gw2Component create() {  
    return builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {  
    this.provideOkHttpClientProvider = DoubleCheck.provider(ReleaseApiModule_ProvideOkHttpClientFactory.create(builder.releaseApiModule));
    this.provideClientProvider = DoubleCheck.provider(ApiModule_ProvideClientFactory.create(builder.apiModule, provideOkHttpClientProvider));
    this.provideGsonProvider = DoubleCheck.provider(ApiModule_ProvideGsonFactory.create(builder.apiModule));
    this.provideRestAdapterProvider = DoubleCheck.provider(ReleaseApiModule_ProvideRestAdapterFactory.create(builder.releaseApiModule, provideClientProvider, provideGsonProvider));
    this.provideGw2ApiProvider = DoubleCheck.provider(ReleaseApiModule_ProvideGw2ApiFactory.create(builder.releaseApiModule, provideRestAdapterProvider));
  }

  @Override
  public Gw2Api gw2Api() {  
    // Yields the same Gw2Api instance on every call for this component.
    return provideGw2ApiProvider.get();
  }

  public static final class Builder {
    private ReleaseApiModule releaseApiModule;
    private ApiModule apiModule;
    
    private Builder() {  
    }
    
    /**
     * Unset modules get a fresh default, so builder().build() works with no setters called.
     */
    public Gw2Component build() {  
      if (releaseApiModule == null) {
        this.releaseApiModule = new ReleaseApiModule();
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerGw2Component(this);
    }
    
    public Builder releaseApiModule(ReleaseApiModule releaseApiModule) {  
      // Null fails here at once instead of being replaced by a default in build().
      this.releaseApiModule = Preconditions.checkNotNull(releaseApiModule);
      return this;
    }
    
    public Builder apiModule(ApiModule apiModule) {  
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }
  }
}
