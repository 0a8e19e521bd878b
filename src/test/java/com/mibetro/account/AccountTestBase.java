/*
 * Shared helpers for the account screen tests, built on AppTestBase's waitUntil and server. Views
 * are filled with setText and tapped with performClick. A toast is captured by clearing
 * Robolectric's record and then waiting for a new one, so answers that arrive from the server
 * later are still seen. nextStarted and dialogButton read what Robolectric records of started
 * activities and shown dialogs, and stored reads the server's store under its lock.
 */
package com.mibetro.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.AppTestBase;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account tests: typing, tapping, the toast an action leads to, what the server holds. */
abstract class AccountTestBase extends AppTestBase {

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the action and returns the toast it leads to (waiting for a server answer if need be). */
    static String toastOf(Runnable action) {
        // Clearing first means a toast left by an earlier action cannot satisfy the wait below,
        // which would otherwise return at once with stale text.
        ShadowToast.reset();
        action.run();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String toastOfClick(Activity activity, int id) {
        return toastOf(() -> activity.findViewById(id).performClick());
    }

    /** The next activity the given one starts, waiting for it (the permission request is passed over). */
    static Intent nextStarted(Activity activity) {
        // A one-slot array lets the lambda set the result while still capturing an effectively
        // final variable.
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            // Drains the recorded intents in order and drops any with no component, until one
            // naming a class turns up; later intents stay queued for the next call.
            while (next[0] == null && shadowOf(activity).peekNextStartedActivity() != null) {
                Intent intent = shadowOf(activity).getNextStartedActivity();
                next[0] = intent.getComponent() == null ? null : intent;
            }
            return next[0] != null;
        });
        return next[0];
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The button with this text in the dialog shown last. */
    static Button dialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return find(dialog.getWindow().getDecorView(), label);
    }

    private static Button find(View view, String label) {
        // contentEquals compares the label with the button's CharSequence text, whatever its
        // concrete type.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // A depth-first search in child order: the first matching button wins, and null comes back
        // when no view in the tree matches.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button b = find(group.getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    String stored(String username, String key) {
        // Reads under the store's monitor, the same lock MyInfoTest holds to keep the server from
        // answering, so a read never interleaves with a server update.
        synchronized (server.store()) {
            return server.store().userValue(username, key);
        }
    }
}
