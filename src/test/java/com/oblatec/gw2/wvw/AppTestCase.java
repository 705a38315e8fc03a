package com.oblatec.gw2.wvw;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.oblatec.gw2.wvw.api.ReleaseApiModule;
import com.oblatec.gw2.wvw.api.SyncService;
import com.oblatec.gw2.wvw.data.cache.InMemoryCache;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.oblatec.gw2.wvw.helpers.Settings;
import com.oblatec.gw2.wvw.start.Device;

import gw2api.stub.Gw2ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Runs the app against the stand-in API server on a free loopback port. Robolectric keeps the
 * app's classes between tests, so the app's singletons are cleared before each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

  protected Gw2ApiServer server;
  protected Device device;
  protected Application app;

  @Before
  public void startServer() throws Exception {
    setStatic(Class.forName("com.oblatec.gw2.wvw.data.storage.MatchDatabaseHelper"), "mInstance", null);
    setStatic(Class.forName("com.oblatec.gw2.wvw.data.storage.ReferenceDatabaseHelper"), "mInstance", null);
    setStatic(Datastore.class, "sDatastore", new WeakReference<>(null));
    setStatic(InMemoryCache.class, "sCache", null);
    setStatic(SyncService.class, "sHasRunningInstance", false);
    Crashlytics.LOGS.clear();
    Crashlytics.EXCEPTIONS.clear();
    server = new Gw2ApiServer();
    server.start(0);
    System.setProperty(ReleaseApiModule.ENDPOINT_PROPERTY, server.endpoint());
    app = RuntimeEnvironment.getApplication();
    device = new Device(null);
  }

  @After
  public void stopServer() {
    device.close();
    server.stop();
  }

  /** Runs a full sync for the world, as the app does once the world is chosen. */
  protected void syncWorld(int worldId) {
    Settings.setWorldId(app, worldId);
    Settings.setLastCacheRefresh(app, System.currentTimeMillis());
    device.startService(new Intent(app, SyncService.class)
        .putExtra(SyncService.ARG_SYNC_TYPE, SyncService.SYNC_TYPE_FULL)
        .putExtra(SyncService.ARG_WORLD_ID, worldId));
    assertTrue(device.runUntil(() -> InMemoryCache.getInstance().getCachedMatchDetails() != null
        && !SyncService.hasRunningInstance(), 10000));
    device.startedServices.clear();
  }

  @SuppressWarnings("unchecked")
  protected <T extends Activity> T open(Intent intent) {
    device.open(intent);
    device.run(100);
    return (T) device.current();
  }

  /** The text of the view with this id below the root. */
  protected static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** The tint that marks a side's colour on markers and badges. */
  protected PorterDuffColorFilter tint(int colour) {
    return new PorterDuffColorFilter(ContextCompat.getColor(app, colour), PorterDuff.Mode.MULTIPLY);
  }

  protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }
}
