// Stand-in for the Umeng analytics agent (analytics is not rebuilt): the page hooks do nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Records no page session, unlike the Umeng SDK.
 */
public class MobclickAgent {

    /** Page paused. */
    public static void onPause(Context context) {
    }

    /** Page resumed. */
    public static void onResume(Context context) {
    }
}
