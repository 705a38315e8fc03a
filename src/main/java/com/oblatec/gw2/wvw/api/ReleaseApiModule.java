package com.oblatec.gw2.wvw.api;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.GsonConverter;

/**
 * Release bindings: the game's public API. The system property gw2.api.endpoint points the app at
 * another server, such as one on this machine.
 */
@Module(includes = ApiModule.class)
public class ReleaseApiModule {

  public static final String ENDPOINT_PROPERTY = "gw2.api.endpoint";
  private static final String API_ENDPOINT = "https://api.guildwars2.com";

  @Provides @Singleton
  OkHttpClient provideOkHttpClient() {
    return new OkHttpClient();
  }

  @Provides @Singleton
  RestAdapter provideRestAdapter(Client client, Gson gson) {
    return new RestAdapter.Builder()
        .setEndpoint(System.getProperty(ENDPOINT_PROPERTY, API_ENDPOINT))
        .setClient(client)
        .setConverter(new GsonConverter(gson))
        .build();
  }

  @Provides @Singleton
  Gw2Api provideGw2Api(RestAdapter restAdapter) {
    return restAdapter.create(Gw2Api.class);
  }
}
