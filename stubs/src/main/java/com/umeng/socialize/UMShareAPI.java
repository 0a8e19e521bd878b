// Stand-in for the Umeng social SDK's UMShareAPI (third-party sign-in is not rebuilt): every
// authorisation succeeds, on the main thread, with a fixed id for the platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Answers with "uid" and "openid" both set to "standin-" + the platform in lower case. */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<>();
        String id = "standin-" + platform.name().toLowerCase();
        data.put("uid", id);
        data.put("openid", id);
        data.put("access_token", id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 0, data);
            }
        });
    }

    /**
     * Ignores the result, unlike Umeng, which passes it on to the platform to finish sign-in or
     * sharing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
