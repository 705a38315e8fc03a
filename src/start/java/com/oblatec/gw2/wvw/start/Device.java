package com.oblatec.gw2.wvw.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oblatec.gw2.wvw.data.storage.Datastore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Plays the device's part for the app under Robolectric: it opens the activities the app starts,
 * runs the services it starts, lets the main looper run and prints what each screen shows.
 */
public class Device {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final PrintStream mOut;
    /** Every service intent the app started, in order. */
    public final List<Intent> startedServices = new ArrayList<>();
    private String mLastReport = "";
    private Bitmap mFrame;
    private long mLastStep = System.currentTimeMillis();
    private int mStartId;

    public Device(PrintStream out) {
        mOut = out;
    }

    /** Starts the launcher activity named by the manifest. */
    public Activity launch() {
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        open(intent);
        return current();
    }

    public Activity current() {
        return mStack.isEmpty() ? null : mStack.peek().get();
    }

    /** Lets the app run for the given time, following what it starts. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        step();
    }

    /** Runs until the condition holds or the time is up; returns whether it held. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        step();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            run(20);
        }
        return true;
    }

    private void step() {
        // The main looper's clock follows the real one, so delayed work and animations run.
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - mLastStep));
        mLastStep = now;
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            open(intent);
        }
        ActivityController<? extends Activity> top = mStack.peek();
        if (top != null && top.get().isFinishing()) {
            mStack.pop().pause().stop().destroy();
            if (!mStack.isEmpty()) {
                mStack.peek().restart().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        draw();
        report();
    }

    /** Draws the current screen, as the display does, which also moves scrolls and drawers on. */
    private void draw() {
        if (current() == null) {
            return;
        }
        View screen = current().getWindow().getDecorView();
        if (screen.getWidth() > 0 && screen.getHeight() > 0) {
            if (mFrame == null || mFrame.getWidth() != screen.getWidth() || mFrame.getHeight() != screen.getHeight()) {
                mFrame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            }
            screen.draw(new Canvas(mFrame));
        }
    }

    @SuppressWarnings("unchecked")
    public void startService(Intent intent) {
        startedServices.add(intent);
        try {
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>)
                    Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, ++mStartId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> previous = mStack.peek();
            if (previous != null) {
                previous.pause();
            }
            ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent);
            mStack.push(next);
            next.setup();
            if (previous != null) {
                if (previous.get().isFinishing()) {
                    mStack.remove(previous);
                    previous.stop().destroy();
                } else {
                    previous.stop();
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every open activity, as leaving the app does. */
    public void close() {
        if (!mStack.isEmpty()) {
            mStack.pop().pause().stop().destroy();
        }
        while (!mStack.isEmpty()) {
            mStack.pop().destroy();
        }
    }

    /** The dialog on top, if one is showing. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the positive button of the showing dialog. */
    public void tapDialogButton() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step();
    }

    /** Picks the world in the showing world chooser and taps its select button. */
    public void chooseWorld(int worldId) {
        AlertDialog chooser = (AlertDialog) dialog();
        String name = Datastore.getDatastore(mApp).getWorldNameBlocking(worldId);
        ListView list = chooser.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(name)) {
                list.setItemChecked(i, true);
            }
        }
        tapDialogButton();
    }

    /** Texts of the visible views of the current screen and of the showing dialog. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), texts);
        }
        if (dialog() != null) {
            collect(dialog().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void report() {
        if (mOut == null || current() == null) {
            return;
        }
        String report = "== " + current().getClass().getSimpleName()
                + (dialog() != null ? " (dialog)" : "") + " ==\n  " + String.join("\n  ", texts());
        if (!report.equals(mLastReport)) {
            mLastReport = report;
            mOut.println(report);
        }
    }
}
