package com.oblatec.gw2.wvw.api;

import com.oblatec.gw2.wvw.api.adapter.RegionInfoTypeAdapter;
import com.oblatec.gw2.wvw.api.model.RegionInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit.client.Client;
import retrofit.client.OkClient;

/**
 * Bindings shared by every build: the retrofit Client over OkHttp and the Gson that reads the
 * API's JSON.
 */
@Module
public class ApiModule {

  @Provides @Singleton
  Client provideClient(OkHttpClient client) {
    return new OkClient(client);
  }

  /**
   * Region info keeps its maps in an object keyed by map id, which RegionInfoTypeAdapter reads.
   */
  @Provides @Singleton
  Gson provideGson() {
    return new GsonBuilder()
        .registerTypeAdapter(RegionInfo.class, new RegionInfoTypeAdapter())
        .create();
  }
}
