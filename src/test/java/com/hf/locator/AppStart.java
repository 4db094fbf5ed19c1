/*
 * Builds the first intent, launches it, then runs sixty rounds that advance the main looper and
 * launch every activity those screens start, keeping all of them in launch order. It then lists
 * each activity as finished or showing and prints the visible texts of the topmost unfinished one,
 * plus those of its showing dialog.
 */
package com.hf.locator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (./start): launches the manifest's launcher activity, or the activity named by
 * -Dstart.activity, as Android does, follows every screen it starts, lets it settle against the
 * local database server and prints the screen that is showing with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        // An empty start.activity property selects the launcher intent. Otherwise the named class
        // is targeted inside this package's context.
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        List<Activity> shown = new ArrayList<>();
        shown.add(launch(intent));
        // Each round advances the looper clock by 100 ms and sleeps 50 ms of real time, so sixty
        // rounds give about 6 s of looper time and 3 s of wall time for database replies to
        // arrive.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component, such as an ACTION_VIEW for a URL, are skipped
                // because launch needs a class name.
                if (next.getComponent() != null) shown.add(launch(next));
            }
        }
        StringBuilder out = new StringBuilder();
        for (Activity activity : shown) {
            out.append(activity.isFinishing() ? "finished: " : "SHOWING: ").append(activity.getClass().getName()).append('\n');
        }
        Activity top = shown.get(shown.size() - 1);
        // The loop walks back from the last activity to the newest unfinished one. For [A, B
        // finished] it stops at A; if all are finished, it ends at the first.
        for (int i = shown.size() - 1; i >= 0 && top.isFinishing(); i--) top = shown.get(i);
        out.append("texts of ").append(top.getClass().getSimpleName()).append(":\n");
        texts(top.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is printed only while it is showing and belongs to the reported activity.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == top) {
            out.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(out);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class must extend Activity, or asSubclass throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return AppTestCase.start(type, intent);
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText reports its hint instead, and any empty value is left out.
            CharSequence value = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (value != null && value.length() > 0) out.append("  ").append(value).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
