/*
 * Declares the singleton-scoped component behind Gw2Graph; Initializer gives the application one
 * place to create it.
 */
package com.oblatec.gw2.wvw;

import com.oblatec.gw2.wvw.api.ReleaseApiModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = ReleaseApiModule.class)
public interface Gw2Component extends Gw2Graph {

   final class Initializer {
    static Gw2Graph init() {
      return DaggerGw2Component.create();
    }

    private Initializer() { }
  }

  }
