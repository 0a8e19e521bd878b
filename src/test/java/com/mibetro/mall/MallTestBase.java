/*
 * Helpers for the mall tests. fetch calls a stub-server path directly with the current skey,
 * loginUser maps the login result into the bean the screens receive, and texts collects the
 * visible strings under a view in layout order.
 */
package com.mibetro.mall;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mibetro.AppTestBase;
import com.mibetro.model.UserInfoBean;
import com.mibetro.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Helpers shared by the mall, profile and feedback tests. */
abstract class MallTestBase extends AppTestBase {

    /** The JSON answer of a server path (GET with the current skey). */
    protected static JsonObject fetch(String pathAndQuery) throws Exception {
        // Picks the joiner from the path, for example "jokedetail?id=2" becomes
        // "jokedetail?id=2&skey=…" while "myorder" becomes "myorder?skey=…".
        String url = "http://open.app.example/android/" + pathAndQuery
                + (pathAndQuery.contains("?") ? "&" : "?") + "skey=" + StubServer.currentSkey();
        // The try-with-resources block closes the response after its body has been read once.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Logs in and gives the user data as PersonalCenterActivity passes it on ("user" extra). */
    protected UserInfoBean.DataBean loginUser(String name) throws Exception {
        // Gson maps the login result field by field onto DataBean.
        return new Gson().fromJson(loginAs(name), UserInfoBean.DataBean.class);
    }

    /** All texts shown under a view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only a visible TextView adds its own text, and that includes its subclasses. Visibility
        // of a ViewGroup is not checked, so the visible children of a hidden group are still
        // collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks depth first in child index order. The list assertions compare whole ordered
            // lists, so they depend on this order.
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
