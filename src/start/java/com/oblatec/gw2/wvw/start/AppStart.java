package com.oblatec.gw2.wvw.start;

import com.oblatec.gw2.wvw.api.ReleaseApiModule;
import com.oblatec.gw2.wvw.dialogs.WorldChooserFragment;

import androidx.appcompat.app.AppCompatActivity;

import gw2api.stub.Gw2ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in API server and runs the app in Robolectric as a user starts it, from its
 * launcher, printing what each screen shows. The first argument, if above 0, is the world picked
 * in the world chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final long RUN_MILLIS = 20000;
    /** The test below runs in Robolectric's own class loader, so the world reaches it this way. */
    private static final String WORLD_PROPERTY = "gw2.start.world";

    public static void main(String[] args) throws Exception {
        System.setProperty(WORLD_PROPERTY, args.length > 0 ? args[0] : "0");
        Gw2ApiServer server = new Gw2ApiServer();
        server.start(0);
        System.setProperty(ReleaseApiModule.ENDPOINT_PROPERTY, server.endpoint());
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        int worldId = Integer.parseInt(System.getProperty(WORLD_PROPERTY, "0"));
        Device device = new Device(System.out);
        device.launch();
        long end = System.currentTimeMillis() + RUN_MILLIS;
        while (System.currentTimeMillis() < end) {
            device.run(100);
            if (worldId > 0 && device.current() instanceof AppCompatActivity && device.dialog() != null
                    && ((AppCompatActivity) device.current()).getSupportFragmentManager()
                            .findFragmentByTag("select_world") instanceof WorldChooserFragment) {
                device.chooseWorld(worldId);
                worldId = 0;
            }
        }
    }
}
