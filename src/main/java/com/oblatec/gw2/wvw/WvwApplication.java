/*
 * In onCreate, sets up crash reporting and the Timber tree, builds the Gw2Graph, then installs
 * LeakCanary; the static helpers reach these from any Context.
 */
package com.oblatec.gw2.wvw;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

public class WvwApplication extends Application {
  private Gw2Graph mComponent;

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs before the graph is built, so reporting is already active; being protected, subclasses
    // may override it.
    init();
    buildComponent();
    mRefWatcher = LeakCanary.install(this);
  }

  private void buildComponent() {
    mComponent = Gw2Component.Initializer.init();
  }

  public Gw2Graph component() {
    return mComponent;
  }

  protected void init() {
    Fabric.with(this, new Crashlytics());
    Timber.plant(new ReleaseTree());
  }

  private RefWatcher mRefWatcher;

  public static RefWatcher getRefWatcher(Context context) {
    // Throws ClassCastException if the application isn't a WvwApplication.
    WvwApplication application = (WvwApplication) context.getApplicationContext();
    return application.mRefWatcher;
  }

  public static WvwApplication get(Context context) {
    return (WvwApplication) context.getApplicationContext();
  }


}
