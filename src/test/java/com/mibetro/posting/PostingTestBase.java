/*
 * Drives MainActivity for Robolectric tests: mainWithTab runs the activity's whole start-up,
 * clicks the view with the given id and drains the main looper; fragment looks up a fragment by
 * using its class name as the tag, and texts reads the visible text of a view tree.
 */
package com.mibetro.posting;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.AppTestBase;
import com.mibetro.activity.MainActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** MainActivity with a tab tapped, and the texts a screen shows. */
abstract class PostingTestBase extends AppTestBase {

    static MainActivity mainWithTab(int tabId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        // Runs the work the click posted to the main looper, so it is done before the caller reads
        // the screen.
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    @SuppressWarnings("unchecked")
    static <T> T fragment(MainActivity main, Class<T> type) {
        return (T) main.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /** Texts of the shown TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, including visible children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
