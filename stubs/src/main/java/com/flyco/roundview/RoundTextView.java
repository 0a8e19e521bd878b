// Stand-in for the FlycoRoundView library's RoundTextView: a plain TextView that layouts can hold.
package com.flyco.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws no rounded background, unlike the library's class, and ignores its rv_ layout attributes.
 */
public class RoundTextView extends TextView {

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
