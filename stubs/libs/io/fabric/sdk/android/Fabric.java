/*
 * Stand-in for Fabric, the kit loader of Crashlytics, which no registry here serves. It keeps the
 * kits it is started with.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Fabric {

    public static final List<Object> KITS = new CopyOnWriteArrayList<>();

    public static void with(Context context, Object... kits) {
        KITS.addAll(Arrays.asList(kits));
    }
}
